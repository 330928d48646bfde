/*
 * Fills a diary result view from an event: date, time of day, comment text, and up to three icons
 * derived from the comment's activity, food time and mood codes. fillDataBox finds each child view
 * by id and either fills and shows it or, when there is no event, blanks and hides it. It hands
 * the icon work to setIcons, which fills icon slots from the front and hides the rest. The extra
 * divider and spacer views are shown only alongside what they separate.
 */
package com.melrato.vitadock.helpers;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.melrato.vitadock.R;
import com.melrato.vitadock.models.CommentData;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.ui.widgets.VDTextView;
import com.melrato.vitadock.utils.Utils;

public class CommentHelper {
    
    /**
     * Any lookup may return null; every single view is checked before use, and the icon views are
     * handed to setIcons once the first one is found.
     */
    public static void fillDataBox(final View aView, final EventData aEventData, final Context aCtx) {
        View resultGroup = aView.findViewById(R.id.diary_result_group);
        VDTextView resultDate = (VDTextView)aView.findViewById(R.id.diary_result_date);
        VDTextView resultDaytime = (VDTextView)aView.findViewById(R.id.diary_result_daytime);
        VDTextView comment = (VDTextView)aView.findViewById(R.id.diary_comment);
        ImageView[] resultIcons = {
                (ImageView)aView.findViewById(R.id.diary_result_icon_1),
                (ImageView)aView.findViewById(R.id.diary_result_icon_2),
                (ImageView)aView.findViewById(R.id.diary_result_icon_3)};

        View[] resultIconsAdditionalViews = {
                aView.findViewById(R.id.diary_result_empty_space),
                aView.findViewById(R.id.diary_result_line_vertical_right)};
        View resultDateAdditionalView=aView.findViewById(R.id.diary_result_line_vertical_left);

        // With an event the group is shown and filled; without one the else branch clears every
        // text and hides every view.
        if (aEventData != null) {
            
            if (resultGroup != null)
                resultGroup.setVisibility(View.VISIBLE);
            
            if (resultDateAdditionalView != null)
                resultDateAdditionalView.setVisibility(View.VISIBLE);
            
            CommentData commentData = aEventData.getComment();
            
            // The left vertical line is shown first and hidden again if either the date or the
            // time view is missing, so it only stays visible when both exist.
            if (resultDate != null) {
                String timeString = Utils.formatDate(aEventData.getDate(), aCtx);
                resultDate.setText(timeString);
            }
            else 
                if (resultDateAdditionalView != null)
                    resultDateAdditionalView.setVisibility(View.GONE);
            
            if (resultDaytime != null) {
                String timeString = Utils.formatTime(aEventData.getDate(), aCtx);
                resultDaytime.setText(timeString);
            }
            else
                if (resultDateAdditionalView != null)
                    resultDateAdditionalView.setVisibility(View.GONE);
            
            if (comment != null) {
                comment.setText(commentData != null ? commentData.getText() : null);
            }
            
            if (resultIcons[0] != null) {
                // Without a comment a default CommentData is passed, so the icon slots are still
                // set from its default codes instead of keeping whatever images they held.
                if (commentData != null) {
                    setIcons(resultIcons, resultIconsAdditionalViews, commentData);
                }
                else 
                    setIcons(resultIcons, resultIconsAdditionalViews, new CommentData());
            }
        }
        else {
            // INVISIBLE keeps the group's space in the layout, while the line and icon views below
            // use GONE and collapse.
            if (resultGroup != null)
                resultGroup.setVisibility(View.INVISIBLE);
            
            if (resultDateAdditionalView != null)
                resultDateAdditionalView.setVisibility(View.GONE);
            
            if (resultDate != null)
                resultDate.setText(null);
            
            if (resultDaytime != null)
                resultDaytime.setText(null);
                
            if (comment != null)
                comment.setText(null);
            
            for (View view : resultIconsAdditionalViews) {
                if (view != null)
                    view.setVisibility(View.GONE);
            }
            
            for (View view : resultIcons) {
                if (view != null)
                    view.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Uses black icons and collapses unused slots with GONE.
     */
    public static void setIcons(final ImageView[] aResultIcons, final View[] aResultIconsAdditionalViews, final CommentData aCommentData) {
        setIcons(aResultIcons, aResultIconsAdditionalViews, aCommentData, true, View.GONE);
    }
    
    /**
     * Fills slots from index 0 in the order activity, food time, mood, one slot per category with
     * a recognised code, so at most three slots are used; every slot in the array must be non-null
     * because each one gets a visibility. aIsBlackIcon picks the black or white drawable.
     */
    public static void setIcons(final ImageView[] aResultIcons, final View[] aResultIconsAdditionalViews, final CommentData aCommentData, final boolean aIsBlackIcon, final int aInactiveVisibility) {
        // number of icons filled so far
        int iconCount = 0;

        switch (aCommentData.getActivity()) {
            case 0:
                aResultIcons[iconCount++].setImageResource(aIsBlackIcon ? R.drawable.icon_sick : R.drawable.icon_sick_white);
                break;
            case 1:
                aResultIcons[iconCount++].setImageResource(aIsBlackIcon ? R.drawable.icon_bed : R.drawable.icon_bed_white);
                break;
            case 2:
                aResultIcons[iconCount++].setImageResource(aIsBlackIcon ? R.drawable.icon_man : R.drawable.icon_man_white);
                break;
            case 3:
                aResultIcons[iconCount++].setImageResource(aIsBlackIcon ? R.drawable.icon_man_running : R.drawable.icon_man_running_white);
                break;
        }
        
        switch (aCommentData.getFoodTime()) {
            case 0:
                aResultIcons[iconCount++].setImageResource(aIsBlackIcon ? R.drawable.icon_apple : R.drawable.icon_apple_white);
                break;
            case 1:
                aResultIcons[iconCount++].setImageResource(aIsBlackIcon ? R.drawable.icon_applecore : R.drawable.icon_applecore_white);
                break;
        }
        
        switch (aCommentData.getMood()) {
            case 0:
                aResultIcons[iconCount++].setImageResource(aIsBlackIcon ? R.drawable.icon_smile : R.drawable.icon_smile_white);
                break;
            case 1:
                aResultIcons[iconCount++].setImageResource(aIsBlackIcon ? R.drawable.icon_face : R.drawable.icon_face_white);
                break;
            case 2:
                aResultIcons[iconCount++].setImageResource(aIsBlackIcon ? R.drawable.icon_sad : R.drawable.icon_sad_white);
                break;
        }
        
        // Walks from the last slot down; slots at or past iconCount get aInactiveVisibility. E.g.
        // activity 3, an unrecognised food time and mood 0 put the running man in slot 0 and the
        // smile in slot 1, so iconCount is 2 and slot 2 is hidden.
        for (int i = aResultIcons.length; --i >= 0;) {
            if (i >= iconCount)
                aResultIcons[i].setVisibility(aInactiveVisibility);
            else
                aResultIcons[i].setVisibility(View.VISIBLE);
        }
        
        // The extra views are shown only when at least one icon was set and take
        // aInactiveVisibility otherwise; a null array or null entries are skipped.
        if (aResultIconsAdditionalViews != null) {
            if (iconCount == 0) {
                for (View view : aResultIconsAdditionalViews) {
                    if (view != null)
                        view.setVisibility(aInactiveVisibility);
                }
            }
            else{
                for (View view : aResultIconsAdditionalViews) {
                    if (view != null)
                        view.setVisibility(View.VISIBLE);
                }
            }
        }
    }

}
