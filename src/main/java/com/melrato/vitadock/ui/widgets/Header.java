package com.melrato.vitadock.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.melrato.vitadock.R;

/**
 * Screen header with a title, an optional subtitle and optional left and right views.
 */
public class Header extends FrameLayout {

    /**
     * Constructor.
     * 
     * @param aContext {@link Context}
     */
    public Header(Context aContext) {
        // The one-argument form passes no attributes, so only the default layout is inflated.
        super(aContext);
        this.initialize(aContext, null, 0);
    }

    /**
     * Constructor.
     * 
     * @param aContext {@link Context}
     * @param aAttributes {@link AttributeSet}
     */
    public Header(Context aContext, AttributeSet aAttributes) {
        super(aContext, aAttributes);
        this.initialize(aContext, aAttributes, 0);
    }

    /**
     * Constructor.
     * 
     * @param aContext {@link Context}
     * @param aAttributes {@link AttributeSet}
     * @param aDefinedStyleId defined style
     */
    public Header(Context aContext, AttributeSet aAttributes, int aDefinedStyleId) {
        // The style id is not passed to super; it is used only when reading the Header attributes.
        super(aContext, aAttributes);
        this.initialize(aContext, aAttributes, aDefinedStyleId);
    }

    /**
     * Initializes the header and sets the right font size+color.
     * 
     * @param aContext {@link Context}
     * @param aAttributes {@link AttributeSet}
     * @param aDefinedStyleId defined style
     */
    private void initialize(Context aContext, AttributeSet aAttributes, int aDefinedStyleId) {
        LayoutInflater.from(aContext).inflate(R.layout.header, this, true);

        // Without attributes no title, stubs or font are applied.
        if (aAttributes != null) {
            // Set font size and color.

        	TypedArray ta = aContext.obtainStyledAttributes(aAttributes, R.styleable.Header, aDefinedStyleId, 0);
            int count = ta.getIndexCount();
            for (int i = 0; i < count; i++) {
                int attr = ta.getIndex(i);
                switch (attr) {
                    // The cases compare the attribute index within R.styleable.Header, so they
                    // rely on the left view at index 1 and the right view at index 2 in that
                    // styleable.
                    case 1: {
                        ViewStub viewStub = (ViewStub) findViewById(R.id.header_left_stub_id);
                        // A missing resource gives 0, which makes inflate fail because a ViewStub
                        // needs a layout.
                        viewStub.setLayoutResource(ta.getResourceId(1, 0));
                        viewStub.inflate();
                        break;
                    }
                    case 2: {
                        ViewStub viewStub = (ViewStub) findViewById(R.id.header_right_stub_id);
                        viewStub.setLayoutResource(ta.getResourceId(2, 0));
                        viewStub.inflate();
                        break;
                    }
                    // Any other attribute index is read as the title text; it also hides the
                    // subtitle and applies the font from the same attributes.
                    default: {
                        VDTextView tv = (VDTextView) findViewById(R.id.header_text_title_id);
                        tv.setText(ta.getString(attr));
                        VDTextView tvSub = (VDTextView) findViewById(R.id.subheader_text_title_id);
                        tvSub.setVisibility(GONE);
                        // Override default font size, color
                        VDFont font = new VDFont(aAttributes, aDefinedStyleId);
                        tv.setFont(font);
                        break;
                    }
                }
            }
            // The TypedArray must be recycled after the last read from it.
            ta.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views declared in XML take the layout params of the matching stub, so they sit
        // where the stubs do.
        View view = findViewById(R.id.header_child_left);
        if (view != null) {
            View stub = findViewById(R.id.header_left_stub_id);
            view.setLayoutParams(stub.getLayoutParams());
            view.invalidate();
        }
        view = findViewById(R.id.header_child_right);
        if (view != null) {
            View stub = findViewById(R.id.header_right_stub_id);
            view.setLayoutParams(stub.getLayoutParams());
            view.invalidate();
        }

    }

    /**
     * Sets the subtitle of the header.
     * 
     * @param aText The text to set as subtitle
     */
    public void setSubtitle(String aText) {
        // Get the reference to the subheader
        VDTextView tv = (VDTextView) findViewById(R.id.subheader_text_title_id);
        tv.setText(aText);
        // Blank or null text leaves the visibility as it was, so a subtitle that is already
        // visible is not hidden.
        if (aText != null && aText.trim().length() > 0)
            tv.setVisibility(View.VISIBLE);
    }

    /**
     * This function sets the text of the header title textView.
     * 
     * @param aText new Text of the header.
     */
    public void setTitle(String aText) {
        // Get the reference to the header
        VDTextView tv = (VDTextView) findViewById(R.id.header_text_title_id);
        tv.setText(aText);
    }

    public VDTextView getTitleTextView() {
        return (VDTextView) findViewById(R.id.header_text_title_id);
    }
}
