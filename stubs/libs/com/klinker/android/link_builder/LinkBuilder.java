// Stand-in for klinker's link_builder LinkBuilder (not served here): makes each occurrence of a
// Link's text in a TextView a ClickableSpan with the Link's colour, underline and bold, and
// calls the Link's listener on a click.
package com.klinker.android.link_builder;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * One highlight colour is set on the whole TextView, the last link's, whereas link_builder
 * highlights each touched link in that link's own colour.
 */
public class LinkBuilder {
    private final TextView textView;
    private final List<Link> links = new ArrayList<>();

    private LinkBuilder(TextView textView) {
        this.textView = textView;
    }

    public static LinkBuilder on(TextView textView) {
        return new LinkBuilder(textView);
    }

    public LinkBuilder addLink(Link link) {
        links.add(link);
        return this;
    }

    public void build() {
        SpannableString text = new SpannableString(textView.getText());
        for (final Link link : links) {
            for (int start = text.toString().indexOf(link.text); start >= 0;
                 start = text.toString().indexOf(link.text, start + link.text.length())) {
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (link.clickListener != null) link.clickListener.onClick(link.text);
                    }

                    @Override
                    public void updateDrawState(TextPaint paint) {
                        paint.setColor(link.textColor);
                        paint.setUnderlineText(link.underlined);
                        paint.setFakeBoldText(link.bold);
                    }
                }, start, start + link.text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            int c = link.textColorOfHighlightedLink;
            textView.setHighlightColor(Color.argb(Math.round(link.highlightAlpha * 255), Color.red(c), Color.green(c), Color.blue(c)));
        }
        textView.setText(text);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
