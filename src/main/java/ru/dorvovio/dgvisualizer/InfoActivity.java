/*
 * Builds one TextView of formatted text with a single clickable link. onCreate fetches each piece
 * from string resources and styles headers and emphasised words through createStyledText. It joins
 * the pieces with TextUtils.concat, which keeps the spans of each piece in the result. The link is
 * a LinkSpan over its whole label, and it reacts to taps only because the view's movement method
 * is set to LinkMovementMethod first.
 */
package ru.dorvovio.dgvisualizer;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AlignmentSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import app.ui.ButtonClickListener;
import app.ui.LinkSpan;

public class InfoActivity extends Activity {

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_activity);
		findViewById(R.id.info_activity__b).setOnClickListener(new ButtonClickListener(this, 0));

		// Set text
		TextView info = (TextView) findViewById(R.id.info_activity__tv);
		final String nextLine = "\n";
		// Without LinkMovementMethod a TextView does not pass taps to clickable spans, so the
		// LinkSpan would not respond.
		info.setMovementMethod(LinkMovementMethod.getInstance());
		final String linkText = getString(R.string.InfoActivity__tv_0_5b);
		final String linkUrl = getString(R.string.InfoActivity__tv_0_5b_url);
		final SpannableString link = new SpannableString(linkText);
		// SPAN_EXCLUSIVE_EXCLUSIVE from 0 to the label length makes the link cover the whole label
		// and not grow when text is inserted at either edge.
		link.setSpan(new LinkSpan(this, linkUrl), 0, linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Pieces appear in this order. Each centered header is followed by its own newline because
		// an alignment span applies to whole paragraphs and would otherwise center the text after
		// it. Pairs of extra newlines leave blank lines between sections. The version text is the
		// build's version name.
		info.setText(TextUtils.concat(
				  createStyledText(getString(R.string.InfoActivity__tv_0_0), Layout.Alignment.ALIGN_CENTER, Typeface.BOLD), nextLine
				, getString(R.string.InfoActivity__tv_0_1a), createStyledText("DG Visualizer", null, Typeface.ITALIC)
				, createStyledText(getString(R.string.InfoActivity__tv_0_1b), null, Typeface.ITALIC), createStyledText(BuildConfig.VERSION_NAME, null, Typeface.ITALIC), createStyledText(getString(R.string.InfoActivity__tv_0_1c), null, Typeface.ITALIC), getString(R.string.InfoActivity__tv_0_1d), nextLine
				, getString(R.string.InfoActivity__tv_0_2), nextLine
				, nextLine, nextLine, createStyledText(getString(R.string.InfoActivity__tv_0_3), Layout.Alignment.ALIGN_CENTER, Typeface.BOLD), nextLine
				, getString(R.string.InfoActivity__tv_0_4a), createStyledText(getString(R.string.InfoActivity__tv_0_4b), null, Typeface.ITALIC)
				, getString(R.string.InfoActivity__tv_0_4c), createStyledText(getString(R.string.InfoActivity__tv_0_4d), null, Typeface.ITALIC)
				, getString(R.string.InfoActivity__tv_0_4e), createStyledText(getString(R.string.InfoActivity__tv_0_4f), null, Typeface.ITALIC)
				, getString(R.string.InfoActivity__tv_0_4g), nextLine
				, getString(R.string.InfoActivity__tv_0_5a)
				, link
				, getString(R.string.InfoActivity__tv_0_5c), nextLine
				, nextLine, nextLine, createStyledText(getString(R.string.InfoActivity__tv_1_0), Layout.Alignment.ALIGN_CENTER, Typeface.BOLD), nextLine
				, getString(R.string.InfoActivity__tv_1_1), nextLine
				, getString(R.string.InfoActivity__tv_1_2), nextLine
				, getString(R.string.InfoActivity__tv_1_3), nextLine
				, getString(R.string.InfoActivity__tv_1_4), nextLine
				, getString(R.string.InfoActivity__tv_1_5), nextLine
				, getString(R.string.InfoActivity__tv_1_6), nextLine
				, nextLine, nextLine, createStyledText(getString(R.string.InfoActivity__tv_0_6), Layout.Alignment.ALIGN_CENTER, Typeface.BOLD), nextLine
				, getString(R.string.InfoActivity__tv_0_7), nextLine
				, getString(R.string.InfoActivity__tv_0_8)
		));
	}

	/**
	 * Wraps text in a SpannableString with an AlignmentSpan and a StyleSpan, each over the whole
	 * text and each skipped when its argument is null. For example, "DG Visualizer" with a null
	 * alignment and Typeface.ITALIC gets one italic span over characters 0 to 13 and no alignment
	 * span. The style is a boxed Integer so that null can mean no style; it is unboxed when passed
	 * to StyleSpan.
	 */
	public final SpannableString createStyledText(final CharSequence text, final Layout.Alignment alignment, final Integer style) {
		final SpannableString resultText = new SpannableString(text);
		if (alignment != null) {
			resultText.setSpan(new AlignmentSpan.Standard(alignment), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (style != null) {
			resultText.setSpan(new StyleSpan(style), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return resultText;
	}

} // end of class
