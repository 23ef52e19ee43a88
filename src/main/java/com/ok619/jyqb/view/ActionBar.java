/*
 * Custom title bar that inflates a fixed layout into itself and hides both side buttons and both
 * side texts until a caller configures them. It shows either the XML title or, when none is given,
 * a logo. initLeft and the two initRight overloads choose an icon or an HTML label for a side and
 * pass it to initBtn. initBtn shows that view only when a callback is supplied and forwards clicks
 * to it. setTitle hides the logo, so a title set through it replaces the logo rather than sitting
 * beside it.
 */
package com.ok619.jyqb.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalladex.base.ViewDo;
import com.ok619.jyqb.R;

public class ActionBar extends RelativeLayout {
    private LayoutInflater mInflater;
    private TextView leftText, rightText;
    private ImageView leftBtn;
    private RelativeLayout mBarView;
    private ImageView rightBtn;
    private TextView titleView;
    private View logo;

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the inflater returns the root, so mBarView is this ActionBar
        // itself and the lookups below search its inflated children.
        mBarView = (RelativeLayout) mInflater.inflate(R.layout.view_actionbar, this, true);
        leftBtn = (ImageView) mBarView.findViewById(R.id.leftbtn);
        leftBtn.setVisibility(GONE);
        rightBtn = (ImageView) mBarView.findViewById(R.id.rightbtn);
        rightBtn.setVisibility(GONE);
        rightText = (TextView) mBarView.findViewById(R.id.rightText);
        rightText.setVisibility(GONE);
        leftText = (TextView) mBarView.findViewById(R.id.leftText);
        leftText.setVisibility(GONE);
        titleView = (TextView) mBarView.findViewById(R.id.title);
        logo = mBarView.findViewById(R.id.logo);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ActionBar);
        // The title attribute is read; without one the logo shows instead.
        final String  title = typedArray.getString(R.styleable.ActionBar_title);
        if (title != null) {
            setTitle(title);
        } else {
            titleView.setText("");
            logo.setVisibility(VISIBLE);
        }
        typedArray.recycle();
    }

    /**
     * The left side has only an icon form; leftText is kept hidden so the icon alone occupies that
     * side.
     */
    public void initLeft(int leftico, ViewDo todo) {
        leftBtn.setImageResource(leftico);
        leftText.setVisibility(GONE);
        initBtn(leftBtn, todo);
    }

    public void initRight(int rightico, ViewDo todo) {
        rightBtn.setImageResource(rightico);
        rightText.setVisibility(GONE);
        initBtn(rightBtn, todo);
    }

    /**
     * Text variant: rightstr is parsed as HTML and the image button is hidden, so only the label
     * appears on the right.
     */
    public void initRight(String rightstr, ViewDo todo) {
        rightText.setText(Html.fromHtml(rightstr));
        rightBtn.setVisibility(GONE);
        initBtn(rightText, todo);
    }

    private void initBtn(View btn, final ViewDo todo) {
        // With a null callback the view keeps its current visibility, which is GONE unless an
        // earlier call showed it, and any earlier click listener stays in place.
        if (todo != null) {
            btn.setVisibility(VISIBLE);
            btn.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    todo.toDo(view);
                }
            });
        }
    }

    public void setTitle(CharSequence title) {
        logo.setVisibility(GONE);
        titleView.setText(title);
    }
}
