/*
 * Shows one support ticket and its public conversation thread, and lets the user post a reply note
 * to it. The ticket arrives as JSON in the launching intent. setupView wires the views and starts
 * a refresh, which after a short delay reloads the ticket, lists it as the first entry, then
 * appends its non-private conversations through the inner adapter. Sending validates the text
 * field, posts a note and appends the returned conversation to the same adapter. Both paths share
 * mTicketEntity and the adapter's list, and both subscriptions are kept in one CompositeDisposable
 * that onDestroy disposes.
 */
package com.obtazo.uicommon.feedback;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.obtazo.commonandroid.Freshdesk.ConversationEntity;
import com.obtazo.commonandroid.Freshdesk.TicketEntity;
import com.obtazo.commonandroid.Freshdesk.TicketMethods;
import com.obtazo.commonandroid.R;
import com.obtazo.commonandroid.Utility;
import com.obtazo.uicommon.activity.BaseActivity;
import com.obtazo.uicommon.validation.CharacterLengthValidation;
import com.obtazo.uicommon.validation.EditTextValidator;
import com.obtazo.uicommon.validation.NullOrEmptyValidation;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Response;

public class TicketDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private static final String TAG = TicketDetailActivity.class.getSimpleName();
    /**
     * Intent extra key; its value must be a TicketEntity serialized as JSON, which onCreate parses
     * with Gson.
     */
    public static final String EXTRA_INITIAL_TICKET = "ticket";

    private AtomicBoolean mInProgress = new AtomicBoolean();
    private ViewGroup mUIWrapperProgress;
    private ViewGroup mUIWrapperMain;
    private EditText mUINoteBodyEdit;
    private SwipeRefreshLayout mUIRefresh;
    private CompositeDisposable mCompositeDisposable;
    private EditTextValidator mFeedbackValidator;
    /**
     * Note returned by the latest send, reset to null when a send starts; doFinally reads it to
     * decide whether the input field is cleared.
     */
    private ConversationEntity mReturnedConversation;
    /**
     * Ticket being shown: parsed from the intent first, then replaced by each non-null ticket that
     * a refresh loads.
     */
    private TicketEntity mTicketEntity;
    private ConversationsAdapter mConversationAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent().getExtras() != null) {
            String ticketString = getIntent().getStringExtra(EXTRA_INITIAL_TICKET);
            if (!TextUtils.isEmpty(ticketString)) {
                Gson gson = new Gson();
                mTicketEntity = gson.fromJson(ticketString, TicketEntity.class);
            }
        }
        setupTitle(mTicketEntity.getSubject());
        // Created before super.onCreate so the container exists before any subscription started
        // during view setup adds itself to it.
        mCompositeDisposable = new CompositeDisposable();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing cancels pending ticket, conversation and note requests, so their callbacks no
        // longer touch this activity's views after it is destroyed.
        if (mCompositeDisposable != null && !mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.dispose();
        }
    }

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_ticket_detail);
    }

    @Override
    protected void setupView() {
        super.setupView();
        mUIWrapperMain = findViewById(R.id.wrapperMain);
        mUIWrapperProgress = findViewById(R.id.wrapperProgress);

        mUIRefresh = findViewById(R.id.swipeRefresher);
        mUIRefresh.setOnRefreshListener(this);

        ImageButton btn = findViewById(R.id.btnSend);
        btn.setOnClickListener(this);
        mUINoteBodyEdit = findViewById(R.id.edit_content);
        // A reply is sent only if the text passes both executors in turn: the empty check and the
        // character-length check, each with its own error message.
        mFeedbackValidator = new EditTextValidator(TicketDetailActivity.this, mUINoteBodyEdit)
                .addExecutor(new NullOrEmptyValidation(TicketDetailActivity.this, getString(R.string.common_feedback_validate_message_error)))
                .addExecutor(new CharacterLengthValidation(TicketDetailActivity.this, getString(R.string.common_feedback_validate_message_incorrect_characters_count), Integer.MAX_VALUE, 20));

        RecyclerView recycler = findViewById(R.id.lstConversation);
        // Starts from a new mutable ArrayList because reset, add and addSingle change this list in
        // place.
        mConversationAdapter = new ConversationsAdapter(TicketDetailActivity.this, mTicketEntity, new ArrayList<>());
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(TicketDetailActivity.this);
        recycler.setLayoutManager(mLayoutManager);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setAdapter(mConversationAdapter);
        recycler.setItemAnimator(new DefaultItemAnimator());

        // Loads the thread once as soon as the views exist; later reloads come from the swipe
        // gesture calling onRefresh directly.
        refresh();
    }

    private void refresh() {
        // Posting defers to the view's message queue so the spinner is set once the layout is
        // attached; onRefresh is called by hand because setRefreshing(true) does not invoke the
        // refresh listener.
        mUIRefresh.post(new Runnable() {
            @Override
            public void run() {
                mUIRefresh.setRefreshing(true);
                onRefresh();
            }
        });
    }

    @Override
    public void onRefresh() {
        // The Handler uses the current thread's looper, the main thread here, so the request chain
        // starts there 1000 ms after the refresh is triggered.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Empty map, passed unchanged to the conversations request.
                Map params = new HashMap<>();
                TicketMethods.getInstance().getViewTicketObservable(String.valueOf(mTicketEntity.getId()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                // Runs when the chain is subscribed, so every refresh rebuilds the
                                // list from empty instead of appending to the previous load.
                                mConversationAdapter.reset();
                            }
                        })
                        .flatMap(new Function<TicketEntity, ObservableSource<Response<List<ConversationEntity>>>>() {
                            @Override
                            public ObservableSource<Response<List<ConversationEntity>>> apply(final TicketEntity response) throws Exception {
                                // If the reload yields nothing usable, the ticket already held is
                                // kept and still shown as the first entry.
                                if (!Utility.isNull(response)) {
                                    mTicketEntity = response;
                                }

                                // The ticket itself is shown as the first conversation
                                mConversationAdapter.addSingle(ConversationEntity.createOriginalConversation(mTicketEntity));

                                // The conversations request starts only after the ticket arrives
                                // and uses the id of the ticket just stored, so entries appear
                                // ticket first, then replies.
                                return TicketMethods.getInstance().getConversationsByTicketIdObservable(mTicketEntity.getId(), params)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread());
                            }
                        }).observeOn(AndroidSchedulers.mainThread())
                        .doFinally(new Action() {
                            @Override
                            public void run() throws Exception {
                                // Runs after completion or error, so the spinner stops whichever
                                // request fails.
                                mUIRefresh.setRefreshing(false);
                            }
                        })
                        .subscribe(new Observer<Response<List<ConversationEntity>>>() {
                            private Disposable disposable;

                            @Override
                            public void onSubscribe(Disposable d) {
                                disposable = d;
                                mCompositeDisposable.add(disposable);
                            }

                            @Override
                            public void onNext(Response<List<ConversationEntity>> response) {
                                // A null body counts as zero conversations and adds nothing.
                                int conversationSize = (response.body() != null) ? response.body().size() : 0;
                                Log.d(TAG, "onNext: ConversationEntity size is:" + conversationSize);
                                List<ConversationEntity> conversationEntities = new ArrayList<>();
                                if (response.body() != null) {
                                    for (ConversationEntity conversationEntity : response.body()) {
                                        // Null entries and private conversations are dropped; only
                                        // public ones reach the adapter.
                                        if (!Utility.isNull(conversationEntity) && !conversationEntity.getIsPrivate()) {
                                            conversationEntities.add(conversationEntity);
                                        }
                                    }
                                }
                                mConversationAdapter.add(conversationEntities);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Either request failing ends here; a ticket entry already added
                                // stays in the list, so the ticket can show without its replies.
                                Toast.makeText(mContext, getString(R.string.common_feedback_fetch_failed), Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        }, 1000);
    }


    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.btnSend) {
            // The validator shows its own message on failure; nothing is sent.
            if (!mFeedbackValidator.validate())
                return;

            hideKeyboard();
            // The note carries the ticket's user id, so in the adapter it matches the customer
            // side, and the raw text of the input field.
            TicketMethods.getInstance().getCreateNoteObservable(mTicketEntity.getId(), new ConversationEntity(mTicketEntity.getUserId(), mUINoteBodyEdit.getText().toString()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            // Cleared first, so a value from an earlier send cannot make a failed
                            // send clear the input.
                            mReturnedConversation = null;
                            showProgress();
                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                    .doFinally(new Action() {
                        @Override
                        public void run() throws Exception {
                            hideProgress();
                            // The input keeps the typed text when the send fails or returns
                            // nothing, letting the user retry.
                            if (!Utility.isNull(mReturnedConversation)) {
                                mUINoteBodyEdit.setText("");
                            }

                        }
                    }).subscribe(new Observer<ConversationEntity>() {
                private Disposable disposable;

                @Override
                public void onSubscribe(Disposable d) {
                    disposable = d;
                    mCompositeDisposable.add(disposable);
                }

                @Override
                public void onNext(ConversationEntity conversationEntity) {
                    mReturnedConversation = conversationEntity;
                    // The returned note is appended to the end of the current list without
                    // reloading the thread.
                    mConversationAdapter.addSingle(mReturnedConversation);
                }

                @Override
                public void onError(Throwable e) {
                    // The input and list stay as they were; doFinally still removes the progress
                    // overlay.
                    Toast.makeText(mContext, getString(R.string.common_feedback_send_failed), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    private void showProgress() {
        mInProgress.set(true);
        // FLAG_NOT_TOUCHABLE makes the window ignore touches, so while a note is sending the send
        // button cannot start a second request.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        mUIWrapperProgress.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        mUIWrapperProgress.setVisibility(View.GONE);
        mInProgress.set(false);
        // Reverses showProgress; called from doFinally, so touches come back after both success
        // and error.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }


    private void hideKeyboard() {
        if (mUINoteBodyEdit != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flag 0 passes no extra hide options; the keyboard is closed before the progress
            // overlay appears.
            imm.hideSoftInputFromWindow(mUINoteBodyEdit.getWindowToken(), 0);
        }
    }


    /**
     * Adapter for the thread; an empty list still yields one placeholder row, and each other row
     * picks a customer or agent layout by comparing user ids.
     */
    class ConversationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * View type codes returned by getItemViewType and matched in onCreateViewHolder.
         */
        private final int VIEW_AGENT = 100;
        private final int VIEW_CUSTOMER = 101;
        private final int VIEW_EMPTY = 102;

        private Context context;
        private List<ConversationEntity> conversations;
        //owner of this ticket
        private TicketEntity owner;

        ConversationsAdapter(Context context, TicketEntity ticketOwner, List<ConversationEntity> conversationEntities) {
            this.context = context;
            this.owner = ticketOwner;
            this.conversations = conversationEntities;
        }

        /**
         * Replaces the list reference instead of copying; later reset and add calls change the
         * list given here, so it must be mutable.
         */
        void updateDataSource(List<ConversationEntity> conversationEntities) {
            conversations = conversationEntities;
            notifyDataSetChanged();
        }

        void reset() {
            // Clears in place, so the list passed to the constructor is emptied too.
            conversations.clear();
            notifyDataSetChanged();
        }

        void add(List<ConversationEntity> conversationEntities) {
            // Null or empty input leaves the list unchanged and sends no change notification.
            if (conversationEntities == null || conversationEntities.size() == 0)
                return;
            conversations.addAll(conversationEntities);
            notifyDataSetChanged();
        }

        void addSingle(ConversationEntity conversationEntity) {
            if (conversationEntity == null)
                return;
            conversations.add(conversationEntity);
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            if (conversations.size() > 0) {
                // Compares with the outer mTicketEntity, refreshed on each reload, not the owner
                // field; a conversation by the ticket's user gets VIEW_CUSTOMER, any other user
                // VIEW_AGENT.
                if (conversations.get(position).getUserId().equals(mTicketEntity.getUserId())) {
                    return VIEW_CUSTOMER;
                } else {
                    return VIEW_AGENT;
                }

            } else {
                return VIEW_EMPTY;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

            // The placeholder layout is the default, so a view type matching no branch also gets
            // an EmptyViewHolder.
            RecyclerView.ViewHolder conversationViewHolder = new EmptyViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_common_no_content, parent, false));
            if (viewType == VIEW_CUSTOMER) {
                conversationViewHolder = new NormalViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_freshdesk_conversation_customer, parent, false));
            } else if (viewType == VIEW_AGENT) {
                conversationViewHolder = new NormalViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_freshdesk_conversation_agent, parent, false));

            } else if (viewType == VIEW_EMPTY) {
                //	placeholder shown when there are no conversations
                conversationViewHolder = new EmptyViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_common_no_content, parent, false));
            }
            return conversationViewHolder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof NormalViewHolder) {
                final NormalViewHolder ticketViewHolder = (NormalViewHolder) holder;
                // The HTML body is rendered as styled text; LinkMovementMethod on the next line
                // makes its links respond to taps.
                ticketViewHolder.txtBody.setText(Html.fromHtml(conversations.get(position).getHTMLBody()));
                ticketViewHolder.txtBody.setMovementMethod(LinkMovementMethod.getInstance());
            } else if (holder instanceof EmptyViewHolder) {
                //	placeholder shown when there are no conversations
                EmptyViewHolder adapterViewHolder = (EmptyViewHolder) holder;
            }
        }

        @Override
        public int getItemCount() {
            // With an empty list the count is 1, and getItemViewType returns VIEW_EMPTY for that
            // row; with 3 conversations the count is 3 and no placeholder appears.
            return conversations.size() > 0 ? conversations.size() : 1;
        }

        class NormalViewHolder extends RecyclerView.ViewHolder {
            TextView txtBody;

            NormalViewHolder(View itemView) {
                super(itemView);
                // Both conversation layouts must contain a txtBody view, since onBindViewHolder
                // writes to it without a null check.
                txtBody = itemView.findViewById(R.id.txtBody);
            }
        }

        /**
         * Holder for the placeholder row; it has no fields, so binding it changes nothing.
         */
        class EmptyViewHolder extends RecyclerView.ViewHolder {
            EmptyViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
