// Stand-in for klinker's link_builder Link (not served here): the text to match, its look and its click listener.
package com.klinker.android.link_builder;

/**
 * A Link left unset is not underlined and has no highlight here, unlike link_builder, which
 * underlines links by default.
 */
public class Link {
    public interface OnClickListener {
        void onClick(String clickedText);
    }

    final String text;
    int textColor;
    int textColorOfHighlightedLink;
    float highlightAlpha;
    boolean underlined;
    boolean bold;
    OnClickListener clickListener;

    public Link(String text) {
        this.text = text;
    }

    public Link setTextColor(int color) {
        textColor = color;
        return this;
    }

    public Link setTextColorOfHighlightedLink(int color) {
        textColorOfHighlightedLink = color;
        return this;
    }

    public Link setHighlightAlpha(float alpha) {
        highlightAlpha = alpha;
        return this;
    }

    public Link setUnderlined(boolean underlined) {
        this.underlined = underlined;
        return this;
    }

    public Link setBold(boolean bold) {
        this.bold = bold;
        return this;
    }

    public Link setOnClickListener(OnClickListener listener) {
        clickListener = listener;
        return this;
    }
}
