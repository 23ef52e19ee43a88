/*
 * Compound form row that inflates its own layout and starts with every optional part hidden. It
 * then turns parts on according to the YhjlAddView XML attributes: label text, a leading icon,
 * three divider lines, a right-side indicator, input type, length limit and text colour. Both
 * branches of the hasRight check leave the EditText hidden and the editTextView label shown.
 * setText afterwards writes the same string into both views, rendering HTML in the label.
 */
package com.ok619.jyqb.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ok619.jyqb.R;

/**
 * Labelled form row whose parts are configured from YhjlAddView attributes.
 */
public class YhjlAddView extends RelativeLayout {
    private LayoutInflater mInflater;
    private RelativeLayout mBarView;
    private RelativeLayout bg;
    private TextView textView;
    private View divTop, divMiddle, divBottom;
    private ImageView ico, img;
    private EditText editText;
    private View hasRight;
    private TextView editTextView ,imglabel;

    public YhjlAddView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mBarView = (RelativeLayout) mInflater.inflate(R.layout.view_yhjladdview, this, true);
        ico = (ImageView) mBarView.findViewById(R.id.ico);
        ico.setVisibility(View.GONE) ;
        img = (ImageView) mBarView.findViewById(R.id.img);
        img.setVisibility(View.GONE) ;
        hasRight = mBarView.findViewById(R.id.hasRight);
        imglabel=(TextView) mBarView.findViewById(R.id.imglabel);
        imglabel.setVisibility(View.GONE);
        editTextView=(TextView) mBarView.findViewById(R.id.editTextView);
        editText = (EditText) mBarView.findViewById(R.id.editText);
        // hasRight starts INVISIBLE rather than GONE, so it still reserves its space in the
        // layout.
        hasRight.setVisibility(View.INVISIBLE);
        divTop = mBarView.findViewById(R.id.divTop);
        divTop.setVisibility(View.GONE);
        divMiddle = mBarView.findViewById(R.id.divMiddle);
        divMiddle.setVisibility(View.GONE);
        divBottom = mBarView.findViewById(R.id.divBottom);
        divBottom.setVisibility(View.GONE);
        textView = (TextView) mBarView.findViewById(R.id.textview);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.YhjlAddView);
        final String title = typedArray.getString(R.styleable.YhjlAddView_text);
        if (title != null) {
            textView.setText(title);
        } else {
            textView.setText("");
        }

        final Drawable icodrawable = typedArray.getDrawable(R.styleable.YhjlAddView_ico);
        if (icodrawable != null) {
            ico.setImageDrawable(icodrawable);
            ico.setVisibility(View.VISIBLE);
        }
        bg = (RelativeLayout) mBarView.findViewById(R.id.bg);
        // The default 0 leaves the layout's input type; 1 gives a masked text field and 2 an
        // unsigned decimal field.
        int inputtype = typedArray.getInteger(R.styleable.YhjlAddView_inputtype, 0);
        if (inputtype == 1) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else if (inputtype == 2) {
            editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
            // DigitsKeyListener(false, true) accepts digits and a decimal point but no sign.
            editText.setKeyListener(new DigitsKeyListener(false,true));
            // Keep at most two digits after the decimal point
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String temp = s.toString();
                    int posDot = temp.indexOf(".");
                    // posDot > 0 skips text with no dot or a leading dot. Example: for 12.345,
                    // posDot is 2 and there are 3 decimals, so the character at index 5 is
                    // deleted, leaving 12.34. Only one character is removed per call.
                    if (posDot > 0 && temp.length() - posDot - 1 > 2)
                    {
                        s.delete(posDot + 3, posDot + 4);
                    }
                }
            });
        }
        // The default -1, or 0, installs no filter. A positive value replaces any filters from the
        // layout with a single length limit.
        int maxlength = typedArray.getInteger(R.styleable.YhjlAddView_maxlength, -1);
        if (maxlength > 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxlength)});
        }

        if (typedArray.getBoolean(R.styleable.YhjlAddView_divTop, false)) {
            divTop.setVisibility(View.VISIBLE);
        }
        if (typedArray.getBoolean(R.styleable.YhjlAddView_divMiddle, false)) {
            divMiddle.setVisibility(View.VISIBLE);
        }
        if (typedArray.getBoolean(R.styleable.YhjlAddView_divBottom, false)) {
            divBottom.setVisibility(View.VISIBLE);
        }

        // In both branches the EditText is hidden and editTextView is shown; the attribute only
        // decides whether the hasRight indicator becomes visible.
        if (typedArray.getBoolean(R.styleable.YhjlAddView_hasRight, false)) {
            hasRight.setVisibility(View.VISIBLE);
            editText.setVisibility(View.GONE);
            editTextView.setVisibility(View.VISIBLE);
        } else {
            editText.setVisibility(View.GONE);
            editTextView.setVisibility(View.VISIBLE);
        }

        final Drawable rightIco = typedArray.getDrawable(R.styleable.YhjlAddView_rightIco);
        if (rightIco != null) {
            // A rightIco hides hasRight again, overriding a true hasRight attribute.
            hasRight.setVisibility(View.INVISIBLE);
            // textcolor is read only when a right icon is set; c4 is the fallback.
            int textcolor = typedArray.getColor(R.styleable.YhjlAddView_textcolor, context.getResources().getColor(R.color.c4));
            editTextView.setTextColor(textcolor);
        }
        typedArray.recycle();
    }

    public void setText(String text){
        editText.setText(text);
        // editTextView renders text as HTML, so any markup appears formatted there while editText
        // receives the literal string.
        editTextView.setText(Html.fromHtml(text));
    }
}
