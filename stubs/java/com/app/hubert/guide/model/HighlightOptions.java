// Part of the newbie guide library stand-in (see NewbieGuide).
package com.app.hubert.guide.model;

import android.view.View;

import com.app.hubert.guide.listener.OnHighlightDrewListener;

public class HighlightOptions {
    public View.OnClickListener onClickListener;
    public RelativeGuide relativeGuide;
    public OnHighlightDrewListener onHighlightDrewListener;
    public boolean fetchLocationEveryTime;

    public static class Builder {
        private final HighlightOptions options = new HighlightOptions();

        /** Called on a tap inside the highlight. */
        public Builder setOnClickListener(View.OnClickListener listener) {
            options.onClickListener = listener;
            return this;
        }

        public Builder setRelativeGuide(RelativeGuide relativeGuide) {
            options.relativeGuide = relativeGuide;
            return this;
        }

        /** Called after the highlight is cut out, to draw over it. */
        public Builder setOnHighlightDrewListener(OnHighlightDrewListener listener) {
            options.onHighlightDrewListener = listener;
            return this;
        }

        public Builder isFetchLocationEveryTime(boolean everyTime) {
            options.fetchLocationEveryTime = everyTime;
            return this;
        }

        public HighlightOptions build() {
            return options;
        }
    }
}
