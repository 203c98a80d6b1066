/*
 * EditText whose length limit is counted in UTF-8 bytes: a configured character count is
 * multiplied by 3 to give the byte budget. The constructors and setMaxLength install a single
 * CharInputFilter holding that budget. On every edit the filter splices the change into the
 * current text and measures its bytes. It then either trims the inserted text to what fits, when
 * inputLimited is true, or lets it through, and reports the resulting text and remaining bytes to
 * the listener. maxByteLenght is shared by those reports and getRemainBytes, while the filter
 * keeps its own copy of the limit from when it was created.
 */
package com.miriria.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

import java.nio.charset.Charset;

/**
 * 可以按UTF-8字节数限定输入长度的EditText（1个中文按3个字节换算）。
 * 通过InputFilter计算插入或替换后的新文本长度，超出时只截取可输入的那部分。
 */

public class A3EditText extends EditText {

    private static final InputFilter[] NO_FILTERS = new InputFilter[0];
    /**
     * -1 is the value when no maxTextCount attribute is given; a negative length leaves the input
     * unlimited.
     */
    private int maxLength = -1;
    /**
     * When false the filter never trims, so the text can outgrow the byte budget and remaining
     * counts turn negative.
     */
    private boolean inputLimited = false;
    private OnCharChangeListener charChangeListener;
    /**
     * Byte budget, maxLength * 3; with the default maxLength of -1 it is -3, and after the
     * one-argument constructor it stays 0.
     */
    private int maxByteLenght;

    /**
     * Installs no filter, so input is unlimited until setMaxLength or setText(String, int) is
     * called.
     */
    public A3EditText(Context context) {
        super(context);
    }

    public A3EditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray arr = context.getTheme().obtainStyledAttributes(attrs, R.styleable.a3edittext, 0, 0);
        maxLength = arr.getInt(R.styleable.a3edittext_maxTextCount, -1);
        inputLimited = arr.getBoolean(R.styleable.a3edittext_isInputLimited, false);

        //1个中文对应3个Byte来换算
        maxByteLenght = maxLength * 3;
        setFiltersForLength(maxByteLenght);
    }

    public A3EditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray arr = context.getTheme().obtainStyledAttributes(attrs, R.styleable.a3edittext, defStyle, 0);
        maxLength = arr.getInt(R.styleable.a3edittext_maxTextCount, -1);
        inputLimited = arr.getBoolean(R.styleable.a3edittext_isInputLimited, false);

        maxByteLenght = maxLength * 3;
        setFiltersForLength(maxByteLenght);
    }

    /**
     * 设置输入内容是否受限制
     *
     * @param inputLimited
     */
    public void setInputLimited(boolean inputLimited) {
        this.inputLimited = inputLimited;
    }

    /**
     * 输入框的内容是否受限制
     */
    public boolean isInputLimited() {
        return inputLimited;
    }

    /**
     * 设置最大长度
     *
     * @param length
     */
    public void setMaxLength(int length) {
        this.maxLength = length;

        //1个中文对应3个Byte来换算
        maxByteLenght = maxLength * 3;
        setFiltersForLength(maxByteLenght);
    }

    /**
     * 把name显示到A3EditText上，并根据动态获取到的最大字符个数适当地截取显示
     * 如果name的字节长度超过限制,那么只取不超过限制的前若干个字符来显示
     */
    public void setText(String name, int maxCharInput) {
        // Installs the new filter first, so the setText below passes through it; because result
        // already fits, the filter accepts it unchanged and notifies the listener.
        setMaxLength(maxCharInput);

        maxByteLenght = maxCharInput * 3;

        if (maxCharInput >= 0) {
            String temp = "";
            String result = "";
            // Grows a prefix one char at a time and keeps the last one that fits; e.g. limit 2
            // gives 6 bytes, and "ab中文" stops at "ab中" (5 bytes), since adding 文 makes 8.
            for (int i = 0; i < name.length(); i++) {
                temp += name.charAt(i);
                if (getByteLength(temp) <= maxByteLenght) {
                    result = temp;
                } else {
                    break;
                }
            }
            setText(result);
        } else {
            setText(name);
        }
    }

    private void setFiltersForLength(int length) {
        InputFilter[] filters = null;
        // A negative length still installs a filter, with Integer.MAX_VALUE as the limit, so edits
        // are never trimmed but the listener is still notified; setFilters replaces any filters
        // set earlier.
        if (length >= 0) {
            filters = new InputFilter[1];
            filters[0] = new CharInputFilter(length);
            setFilters(filters);
        } else {
            InputFilter[] tmp = new InputFilter[1];
            tmp[0] = new CharInputFilter(Integer.MAX_VALUE);
            setFilters(tmp);
        }

    }

    public int getMaxLength() {
        return this.maxLength;
    }

    /**
     * 获取可输入的剩余字节数
     */
    public int getRemainLength() {
        return getRemainBytes();
    }

    /**
     * 获取可输入的剩余字符数(按单个字符算，中文1个算一个)
     */
    public int getRemainLengthNew() {
        // Counts remaining bytes in units of three, so 5 spare bytes report 1 even though five
        // ASCII letters would still fit.
        int remainLength = getRemainBytes();

        if (remainLength >= 0) {
            // Integer division truncates toward zero. Examples: 6 bytes -> 2, 7 -> 2, -6 -> -2, -7
            // -> -1.
            if (remainLength % 3 == 0) {
                return remainLength / 3;
            } else {
                return remainLength / 3;
            }
        } else {
            if (remainLength % 3 == 0) {
                return remainLength / 3;
            } else {
                return remainLength / 3 + 1;
            }
        }
    }

    /**
     * 添加字符改变监听器
     *
     * @param charChangeListener
     */
    public void addCharChangeListener(OnCharChangeListener charChangeListener) {
        this.charChangeListener = charChangeListener;
    }

    /**
     * Called from the filter before the edit is applied, so text is the proposed content rather
     * than getText(); remain uses maxByteLenght, not the filter's own limit.
     */
    private void notifyCharChangeListener(String result) {
        if (charChangeListener != null) {
            charChangeListener.onCharChangedCalled(result, maxByteLenght - getByteLength(result), this);
        }
    }

    /**
     * Inner class that reads isInputLimited() on each edit, so setInputLimited takes effect
     * without reinstalling the filter, while mMax is fixed when the filter is created.
     */
    class CharInputFilter implements InputFilter {

        private int mMax;

        public CharInputFilter(int max) {
            mMax = max;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // dest with the range dstart..dend replaced by source[start, end) is the text as it
            // would be after this edit.
            String originText = dest.toString().substring(0, dstart);
            String remainText = dest.toString().substring(dend);

            CharSequence nextText = source.subSequence(start, end);
            String result = originText + nextText + remainText;

            if (getByteLength(result) > mMax) {
                if (isInputLimited()) {
                    //只需要截取到可输入的那部分
                    CharSequence longestAllowedText = "";
                    // Example: budget 6 bytes, dest "中", inserting "ab中" at the end gives 8 bytes;
                    // prefixes "a" (4) and "ab" (5) fit, "ab中" (8) does not, so the listener gets
                    // "中ab" and only "ab" is inserted. If not even one char fits, "" is returned
                    // and the insertion is dropped.
                    for (int i = 0; i < nextText.length(); i++) {
                        CharSequence nextChar = nextText.subSequence(0, i + 1);
                        String testResult = originText + nextChar + remainText;
                        if (getByteLength(testResult) <= mMax) {
                            longestAllowedText = nextChar;
                        } else {
                            notifyCharChangeListener(originText + longestAllowedText + remainText);
                            return longestAllowedText;
                        }
                    }
                    // Reached only when nextText is empty, such as a deletion while the rest still
                    // exceeds mMax; returning "" lets the deletion happen, with no listener call.
                    return longestAllowedText;

                } else {
                    notifyCharChangeListener(result);
                    //返回null为放行，为""时禁止输入
                    return null;
                }
            } else {
                notifyCharChangeListener(result);
                //返回null为放行
                return null;
            }
        }

    }

    private int getByteLength(String result) {
        return result.getBytes(Charset.forName("utf-8")).length;
    }

    /**
     * Negative when the text is longer than the budget, which happens when inputLimited is false.
     */
    public int getRemainBytes() {
        String currentText = this.getText().toString();
        return maxByteLenght - currentText.getBytes(Charset.forName("utf-8")).length;
    }

    public interface OnCharChangeListener {

        /**
         * 字符改变回调
         *
         * @param text     对应A3EditText控件当前的文本
         * @param remain   当前可输入文本的剩余长度
         * @param editText 触发回调的控件
         */
        public void onCharChangedCalled(String text, int remain, EditText editText);
    }

}
