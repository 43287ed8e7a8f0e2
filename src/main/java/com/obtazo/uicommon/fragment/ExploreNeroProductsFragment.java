/*
 * Builds its whole view in code. Each user-case ordinal from the arguments becomes a product card
 * entity for the given app name, and the list is handed to an adapter chosen by screen size.
 */
package com.obtazo.uicommon.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obtazo.uicommon.adapter.NeroProductsAdapter;
import com.obtazo.uicommon.adapter.NeroProductsTabletAdapter;
import com.obtazo.uicommon.customcontroller.NeroAdvertisement.NeroAdvEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the product cards of the given user cases, one a row on a phone and two a row on a tablet.
 * Tapping a card opens the app, its store page or its web page (Utility.openApp).
 */
public class ExploreNeroProductsFragment extends Fragment {
    private static final String ARG_APP_NAME = "appName";
    private static final String ARG_USER_CASES = "userCases";

    /**
     * userCases holds NeroAdvEntity.UserCase ordinals, in the order the cards show.
     */
    public static ExploreNeroProductsFragment newInstance(String appName, ArrayList<Integer> userCases) {
        // Arguments go through a Bundle so they survive the fragment being recreated by the
        // system.
        ExploreNeroProductsFragment fragment = new ExploreNeroProductsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_APP_NAME, appName);
        args.putIntegerArrayList(ARG_USER_CASES, userCases);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<NeroAdvEntity> products = new ArrayList<>();
        // requireArguments throws when the fragment was not made by newInstance. Ordinals are
        // unboxed, so cards follow the list order, and a repeated ordinal gives a repeated card.
        for (int userCase : requireArguments().getIntegerArrayList(ARG_USER_CASES)) {
            products.add(NeroAdvEntity.createNeroAdvertisement(requireContext(),
                    NeroAdvEntity.UserCase.fromInt(userCase), requireArguments().getString(ARG_APP_NAME)));
        }
        // A bare RecyclerView with a vertical linear layout serves as the whole content view, with
        // no layout file.
        RecyclerView recyclerView = new RecyclerView(requireContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // 600dp smallest width is the tablet cut-off. A phone at 411dp uses NeroProductsAdapter,
        // and a 7-inch tablet at 600dp uses NeroProductsTabletAdapter.
        if (getResources().getConfiguration().smallestScreenWidthDp >= 600) {
            NeroProductsTabletAdapter adapter = new NeroProductsTabletAdapter(requireContext());
            // Both adapters receive the same list. Only the adapter class differs between the two
            // branches.
            adapter.setContent(products);
            recyclerView.setAdapter(adapter);
        } else {
            NeroProductsAdapter adapter = new NeroProductsAdapter(requireContext());
            adapter.setContent(products);
            recyclerView.setAdapter(adapter);
        }
        return recyclerView;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
