/*
 * TextView that picks a background drawable and text color from a fixed category table by matching
 * the displayed label against localized string resources. setStyledText compares the label,
 * ignoring case, with each category's string in turn. It takes the first match, or OTHERS when
 * none matches, and applies the background, the text color and then the text. TextStyle holds the
 * pairs: each constant couples one drawable resource with a color parsed from a #AARRGGBB string.
 */
package com.miriria.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * <p/>
 * 彩色圆角文本框
 * <p/>
 * 可以根据setStyledText()方法传入的文字类别确定使用哪种样式的背景
 */

public class ColorfulRoundCornerText extends TextView {

    public ColorfulRoundCornerText(Context context) {
        // Passes null attributes, so no XML attributes apply; both constructors leave the choice
        // of style to setStyledText.
        this(context, null);
    }

    public ColorfulRoundCornerText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The label is compared with strings from getContext(), so it matches only in the language of
     * the resources currently loaded; a label in another language falls back to OTHERS.
     */
    public void setStyledText(String text) {
        // Default for any label that matches no resource string, including null, since
        // equalsIgnoreCase(null) returns false; the explicit text_others branch below therefore
        // gives the same result as no match.
        TextStyle style = TextStyle.OTHERS;
        // Branches are tried top to bottom and the first equal string wins, so if two resources
        // held the same text the earlier category would be chosen; a label that matches nothing
        // costs 29 resource lookups.
        if (getContext().getString(R.string.text_cartoon).equalsIgnoreCase(text)) {
            style = TextStyle.CARTOON;
        } else if (getContext().getString(R.string.text_dynamic).equalsIgnoreCase(text)) {
            style = TextStyle.DYNAMIC;
        } else if (getContext().getString(R.string.text_creative).equalsIgnoreCase(text)) {
            style = TextStyle.CREATIVE;
        } else if (getContext().getString(R.string.text_simple).equalsIgnoreCase(text)) {
            style = TextStyle.SIMPLE;
        } else if (getContext().getString(R.string.text_romance).equalsIgnoreCase(text)) {
            style = TextStyle.ROMANCE;
        } else if (getContext().getString(R.string.text_fresh).equalsIgnoreCase(text)) {
            style = TextStyle.FRESH;
        } else if (getContext().getString(R.string.text_fashion).equalsIgnoreCase(text)) {
            style = TextStyle.FASHION;
        } else if (getContext().getString(R.string.text_nostalgia).equalsIgnoreCase(text)) {
            style = TextStyle.NOSTALGIA;
        } else if (getContext().getString(R.string.text_business).equalsIgnoreCase(text)) {
            style = TextStyle.BUSINESS;
        } else if (getContext().getString(R.string.text_technology).equalsIgnoreCase(text)) {
            style = TextStyle.TECHNOLOGY;
        } else if (getContext().getString(R.string.text_school).equalsIgnoreCase(text)) {
            style = TextStyle.SCHOOL;
        } else if (getContext().getString(R.string.text_graduation).equalsIgnoreCase(text)) {
            style = TextStyle.GRADUATION;
        } else if (getContext().getString(R.string.text_wedding).equalsIgnoreCase(text)) {
            style = TextStyle.WEDDING;
        } else if (getContext().getString(R.string.text_love).equalsIgnoreCase(text)) {
            style = TextStyle.LOVE;
        } else if (getContext().getString(R.string.text_travel).equalsIgnoreCase(text)) {
            style = TextStyle.TRAVEL;
        } else if (getContext().getString(R.string.text_photography).equalsIgnoreCase(text)) {
            style = TextStyle.PHOTOGRAPHY;
        } else if (getContext().getString(R.string.text_landscape).equalsIgnoreCase(text)) {
            style = TextStyle.LANDSCAPE;
        } else if (getContext().getString(R.string.text_outdoors).equalsIgnoreCase(text)) {
            style = TextStyle.OUTDOORS;
        } else if (getContext().getString(R.string.text_sport).equalsIgnoreCase(text)) {
            style = TextStyle.SPORT;
        } else if (getContext().getString(R.string.text_gather).equalsIgnoreCase(text)) {
            style = TextStyle.GATHER;
        } else if (getContext().getString(R.string.text_festival).equalsIgnoreCase(text)) {
            style = TextStyle.FESTIVAL;
        } else if (getContext().getString(R.string.text_news).equalsIgnoreCase(text)) {
            style = TextStyle.NEWS;
        } else if (getContext().getString(R.string.text_parenthood).equalsIgnoreCase(text)) {
            style = TextStyle.PARENTHOOD;
        } else if (getContext().getString(R.string.text_baby).equalsIgnoreCase(text)) {
            style = TextStyle.BABY;
        } else if (getContext().getString(R.string.text_portrait).equalsIgnoreCase(text)) {
            style = TextStyle.PORTRAIT;
        } else if (getContext().getString(R.string.text_propaganda).equalsIgnoreCase(text)) {
            style = TextStyle.PROPAGANDA;
        } else if (getContext().getString(R.string.text_display).equalsIgnoreCase(text)) {
            style = TextStyle.DISPLAY;
        } else if (getContext().getString(R.string.text_common).equalsIgnoreCase(text)) {
            style = TextStyle.COMMON;
        } else if (getContext().getString(R.string.text_others).equalsIgnoreCase(text)) {
            style = TextStyle.OTHERS;
        }
        // Background and color come from the chosen constant; the label is then shown as passed
        // in, keeping the caller's case rather than the resource's spelling.
        setBackgroundResource(style.getBgRes());
        setTextColor(style.getTextColor());
        // A null label is shown as empty text, as TextView does for null.
        setText(text);
    }


    /**
     * Constants are created when the enum is first used, so a malformed color string would fail
     * then, with IllegalArgumentException from Color.parseColor, not when a label is set.
     */
    public enum TextStyle {
        /**
         * Every color string starts with FF, so all text colors are fully opaque.
         */
        CARTOON(R.drawable.bg_text_cartoon, Color.parseColor("#FFF86D44")),
        DYNAMIC(R.drawable.bg_text_dynamic, Color.parseColor("#FFD9491E")),
        /**
         * Some categories share a text color and differ only in background: DYNAMIC and CREATIVE
         * here, SCHOOL and TRAVEL, and COMMON and OTHERS.
         */
        CREATIVE(R.drawable.bg_text_creative, Color.parseColor("#FFD9491E")),
        SIMPLE(R.drawable.bg_text_simple, Color.parseColor("#FF246DB7")),
        ROMANCE(R.drawable.bg_text_romance, Color.parseColor("#FFB42CEF")),
        FRESH(R.drawable.bg_text_fresh, Color.parseColor("#FF54B023")),
        FASHION(R.drawable.bg_text_fashion, Color.parseColor("#FFF24F8F")),
        NOSTALGIA(R.drawable.bg_text_nostalgia, Color.parseColor("#FF735806")),
        BUSINESS(R.drawable.bg_text_business, Color.parseColor("#FF2573BE")),
        TECHNOLOGY(R.drawable.bg_text_technology, Color.parseColor("#FFECFCFF")),
        SCHOOL(R.drawable.bg_text_school, Color.parseColor("#FF18907A")),
        GRADUATION(R.drawable.bg_text_graduation, Color.parseColor("#FFBD6015")),
        WEDDING(R.drawable.bg_text_wedding, Color.parseColor("#FFE46D7F")),
        LOVE(R.drawable.bg_text_love, Color.parseColor("#FFEA4445")),
        TRAVEL(R.drawable.bg_text_travel, Color.parseColor("#FF18907A")),
        /**
         * PHOTOGRAPHY, SPORT and FESTIVAL use plain white text (#FFFFFFFF).
         */
        PHOTOGRAPHY(R.drawable.bg_text_photography, Color.parseColor("#FFFFFFFF")),
        LANDSCAPE(R.drawable.bg_text_landscape, Color.parseColor("#FF40B204")),
        OUTDOORS(R.drawable.bg_text_outdoors, Color.parseColor("#FF635149")),
        SPORT(R.drawable.bg_text_sport, Color.parseColor("#FFFFFFFF")),
        GATHER(R.drawable.bg_text_gather, Color.parseColor("#FFD84A38")),
        FESTIVAL(R.drawable.bg_text_festival, Color.parseColor("#FFFFFFFF")),
        NEWS(R.drawable.bg_text_news, Color.parseColor("#FF403DB7")),
        PARENTHOOD(R.drawable.bg_text_parenthood, Color.parseColor("#FFE74444")),
        BABY(R.drawable.bg_text_baby, Color.parseColor("#FF54AEE1")),
        PORTRAIT(R.drawable.bg_text_portrait, Color.parseColor("#FFA2209E")),
        PROPAGANDA(R.drawable.bg_text_propaganda, Color.parseColor("#FF995538")),
        DISPLAY(R.drawable.bg_text_display, Color.parseColor("#FF355EB5")),
        COMMON(R.drawable.bg_text_common, Color.parseColor("#FFBDA543")),
        /**
         * Used as the fallback in setStyledText, so its drawable and color appear for every
         * unmatched label.
         */
        OTHERS(R.drawable.bg_text_others, Color.parseColor("#FFBDA543"));

        /**
         * Set once in the constructor and only read afterwards.
         */
        private int bgRes;
        private int textColor;

        TextStyle(int bgRes, int textColor) {
            this.bgRes = bgRes;
            this.textColor = textColor;
        }

        public int getBgRes() {
            return bgRes;
        }

        public int getTextColor() {
            return textColor;
        }

        @Override
        public String toString() {
            // Prints the raw resource ID and the packed ARGB int, not the resource name or the
            // color string.
            return "TextStyle{" +
                    "bgRes=" + bgRes +
                    ", textColor=" + textColor +
                    '}';
        }
    }

}
