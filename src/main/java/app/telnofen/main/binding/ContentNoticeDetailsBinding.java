/*
 * Inflates the notice details layout and finds each of its text views once, keeping them in final
 * fields so callers fill them without further lookups. Instances come only from inflate, which
 * hands the inflated view to the private constructor.
 */
package app.telnofen.main.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatTextView;

import app.telnofen.R;

/**
 * A notice page: its fields, each in its own text view.
 */
public final class ContentNoticeDetailsBinding {
    /**
     * Every other field was found within this view's tree.
     */
    public final ScrollView root;
    public final AppCompatTextView noticeDetailsTitle;
    public final AppCompatTextView noticeDetailsStatus;
    public final AppCompatTextView noticeDetailsHyperlink;
    public final AppCompatTextView noticeDetailsDescription;
    public final AppCompatTextView noticeDetailsClosing;
    public final AppCompatTextView noticeDetailsReference;
    public final AppCompatTextView noticeDetailsNoticeType;
    public final AppCompatTextView noticeDetailsRegions;
    public final AppCompatTextView noticeDetailsCustomerReference;
    public final AppCompatTextView noticeDetailsContactDetails;
    public final AppCompatTextView noticeDetailsAwardDetails;
    public final AppCompatTextView noticeDetailsAwarded;
    public final AppCompatTextView noticeDetailsPublished;
    public final AppCompatTextView noticeDetailsKeywords;
    public final AppCompatTextView noticeDetailsSeeAlso;

    private ContentNoticeDetailsBinding(View view) {
        // The view is whatever LayoutInflater returned: with attachToParent true and a non-null
        // parent that is the parent, so the cast and lookups then run against the parent.
        root = (ScrollView) view;
        // findViewById yields null for an id missing from this view's tree, leaving that field
        // null; a view of another class throws ClassCastException here.
        noticeDetailsTitle = view.findViewById(R.id.notice_details_title);
        noticeDetailsStatus = view.findViewById(R.id.notice_details_status);
        noticeDetailsHyperlink = view.findViewById(R.id.notice_details_hyperlink);
        noticeDetailsDescription = view.findViewById(R.id.notice_details_description);
        noticeDetailsClosing = view.findViewById(R.id.notice_details_closing);
        noticeDetailsReference = view.findViewById(R.id.notice_details_reference);
        noticeDetailsNoticeType = view.findViewById(R.id.notice_details_notice_type);
        noticeDetailsRegions = view.findViewById(R.id.notice_details_regions);
        noticeDetailsCustomerReference = view.findViewById(R.id.notice_details_customer_reference);
        noticeDetailsContactDetails = view.findViewById(R.id.notice_details_contact_details);
        noticeDetailsAwardDetails = view.findViewById(R.id.notice_details_award_details);
        noticeDetailsAwarded = view.findViewById(R.id.notice_details_awarded);
        noticeDetailsPublished = view.findViewById(R.id.notice_details_published);
        noticeDetailsKeywords = view.findViewById(R.id.notice_details_keywords);
        noticeDetailsSeeAlso = view.findViewById(R.id.notice_details_see_also);
    }

    /**
     * With attachToParent false, parent only supplies layout params for the root; a null parent
     * leaves the root without them.
     */
    public static ContentNoticeDetailsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new ContentNoticeDetailsBinding(inflater.inflate(R.layout.content_notice_details, parent, attachToParent));
    }
}
