/*
 * Backs a gallery list whose rows are either a date section header (SectionHeaderItem) or an
 * ArrayList of ThumbnailBeans forming one grid row, and acts as a SectionIndexer for fast
 * scrolling. getView builds one GalleryItem per row and routes taps on thumbnails and headers: in
 * the activity's pick modes a tap launches an editor or preview, or returns a result; otherwise it
 * toggles checks in a multi-select mode. Selection is held in several places at once: each bean's
 * checked flag, selectedBeans, selectedSections, per-section tallies keyed by header title, and a
 * counter of countable items. The selection helpers keep these in step and report changes to an
 * OnItemCheckListener. buildSections turns the per-section item counts into header positions,
 * which the pixel/position conversions rely on.
 */
package com.melbera.camera.ui.gallery;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.Toast;

import com.melbera.camera.R;
import com.melbera.camera.gallery.common.GalleryItem;
import com.melbera.camera.model.BitmapBean;
import com.melbera.camera.model.ThumbnailBean;
import com.melbera.camera.ui.community.ConfirmUploadActivity;
import com.melbera.camera.ui.image.ImageEditActivity;
import com.melbera.camera.ui.image.PicturePreviewActivity;
import com.melbera.camera.ui.image.VideoEditActivity;

import defaultpackage.OnItemCheckListener;
import defaultpackage.ScreenSize;
import defaultpackage.SectionHeaderItem;
import defaultpackage.SeparatorData;
import defaultpackage.CalendarDate;
import defaultpackage.MediaType;
import defaultpackage.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

public class ListGridAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * View type constant for header rows, returned by getItemViewType and passed to GalleryItem so
     * it draws a separator.
     */
    private final int viewTypeSection;
    /**
     * View type constant for thumbnail rows, returned by getItemViewType and passed to GalleryItem
     * so it draws a grid row.
     */
    private final int viewTypeItems;
    private LayoutInflater inflater;
    /**
     * Flat row list in which each entry is a SectionHeaderItem or an ArrayList of ThumbnailBeans,
     * and each header is followed by the rows of its section.
     */
    private ArrayList<Object> items;
    private int columnCount;
    private int itemWidth;
    private int itemHeight;
    /**
     * Multi-select state; turning it off through setSelectionMode clears every kind of selection
     * state.
     */
    private boolean selectionMode;
    /**
     * Mirrors whether selectedCount is above zero, so updateSelectedCount can tell when a
     * selection starts or ends.
     */
    private boolean hasSelection;
    /**
     * Counts only beans whose type passes MediaType.isCountable, while selectedBeans holds every
     * checked bean, so the two numbers can differ.
     */
    private int selectedCount;
    /**
     * Reports its new size to the listener on each add, remove and clear.
     */
    private MyArrayList<ThumbnailBean> selectedBeans;
    private ArrayList<SectionHeaderItem> selectedSections;
    /**
     * Selected tally per section key, set item by item in updateSectionState and wholesale by
     * setSectionChecked and resetSectionCounts.
     */
    private HashMap<String, Integer> sectionSelectedCounts;
    /**
     * Item totals per section key, supplied by the caller; its iteration order becomes the section
     * order in buildSections.
     */
    private HashMap<String, Integer> sectionTotalCounts;
    private OnItemCheckListener selectionListener;
    /**
     * Reference date built from the caller's timeStamp; updateSectionState compares each bean's
     * date with it to recover the bean's section key.
     */
    private CalendarDate dateGrouper;
    private GalleryActivity activity;
    /**
     * Passed to addSelectedThumbnail in the collage, template and screen-lock branches.
     */
    private int listPosition;
    /**
     * Section title to the adapter position of its header row.
     */
    private LinkedHashMap<String, Integer> sectionIndexMap;
    private String[] sectionNames;
    /**
     * Sum of thumbnail rows over all sections, headers excluded.
     */
    private int totalRowCount;
    private int separatorHeight;
    private int itemSpacing;
    private int lastBottomHeight;

    /**
     * Order matters here: sectionTotalCounts must be assigned before resetSectionCounts reads its
     * keys, and columnCount before buildSections divides by it.
     */
    public ListGridAdapter(ArrayList<Object> items, LinkedHashMap<String, Integer> sCounts, int cols, GalleryActivity activity, long timeStamp) {
        viewTypeSection = 1;
        viewTypeItems = 2;
        selectionMode = false;
        hasSelection = false;
        selectedCount = 0;
        Resources res = activity.getResources();
        separatorHeight = res.getDimensionPixelSize(R.dimen.gallery_separator_height);
        itemSpacing = res.getDimensionPixelSize(R.dimen.gallery_distance);
        lastBottomHeight = res.getDimensionPixelSize(R.dimen.gallery_last_bottom_height);
        selectedBeans = new MyArrayList();
        selectedSections = new ArrayList();
        sectionSelectedCounts = new HashMap();
        this.items = items;
        sectionTotalCounts = sCounts;
        dateGrouper = new CalendarDate(timeStamp);
        // Gives every key in the totals a zero tally, so later get() calls in updateSectionState
        // and allSectionsSelected find an Integer to unbox.
        resetSectionCounts(true);
        this.columnCount = cols;
        this.activity = activity;
        inflater = activity.getLayoutInflater();
        // Fits columnCount cells plus (columnCount - 1) gaps into the screen width; with width
        // 1080, 3 columns and 6 px spacing this gives (1080 - 12) / 3 = 356 px.
        itemWidth = (ScreenSize.width - (columnCount - 1) * itemSpacing) / columnCount;
        // Row height is the line height plus a square cell of itemWidth plus the separator height.
        itemHeight = res.getDimensionPixelSize(R.dimen.gallery_line_height) + itemWidth + separatorHeight;
        buildSections(sCounts);
    }

    public void setListPosition(int listPosition) {
        this.listPosition = listPosition;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Recycles rows through a ViewHolder tag; the listener is attached only when a row is first
     * created, and it reads selectionMode and listPosition when an event fires, so recycled rows
     * still act on the current state.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Object item = getItem(position);
        if (item != null) {
            GalleryItem galleryItem = null;
            if (convertView == null) {
                // The GalleryItem sits inside a LinearLayout wrapper, so the last row's bottom
                // padding goes on the wrapper while the GalleryItem keeps its own layout params.
                convertView = new LinearLayout(activity);
                galleryItem = new GalleryItem(activity, columnCount);

                galleryItem.setListener(new GalleryItem.ItemListener() {
                    @Override
                    public void onThumbnailClick(GalleryItem owner, ThumbnailBean pb, int itemId) {
                        Intent data;
                        if (activity.isAnyPickMode()) {
                            if (activity.isEditAndShareMode()) {
                                if (MediaType.isImage(pb.getType())) {
                                    ImageEditActivity.start(activity, pb.getUri(), pb.getDegree(), false);
                                    activity.finish();
                                } else {
                                    PicturePreviewActivity.start(activity, pb.getUri());
                                    activity.finish();
                                }
                            } else if (activity.isCollageSelectMode() || activity.isTemplateSelectMode()) {
                                // The select count is raised and redrawn only when the activity
                                // accepts another item of this type, but addSelectedThumbnail is
                                // called either way.
                                if (activity.canAddSelection(pb.getType())) {
                                    pb.setSelectCount(pb.getSelectCount() + 1);
                                    owner.invalidate();
                                }
                                activity.addSelectedThumbnail(pb, false, listPosition);
                            } else if (activity.isScreenLockMode()) {
                                if (activity.canAddSelection(pb.getType())) {
                                    pb.setSelectCount(pb.getSelectCount() + 1);
                                    owner.invalidate();
                                }

                                // Same as the collage/template branch except for the boolean
                                // passed to addSelectedThumbnail.
                                activity.addSelectedThumbnail(pb, true, listPosition);
                            } else if (activity.isChangeCollageMode()) {
                                // Copies uri, type, path and degree into a BitmapBean and returns
                                // it under "images" inside a Bundle on the activity's own intent.
                                BitmapBean bitmapBean = new BitmapBean();
                                bitmapBean.uri = pb.getUri();
                                bitmapBean.type = pb.getType();
                                bitmapBean.path = pb.getPath();
                                bitmapBean.degree = pb.getDegree();
                                Intent intent = activity.getIntent();
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("images", bitmapBean);
                                intent.putExtra("images", bundle);
                                activity.setResult(Activity.RESULT_OK, intent);
                                activity.finish();
                            } else if (activity.isPickToEditMode()) {
                                if (MediaType.isImage(pb.getType())) {
                                    ImageEditActivity.start(activity, pb.getUri(), pb.getDegree(), "com.melbera.camera.action.PICK_TO_EDIT", 107);
                                } else {
                                    VideoEditActivity.start(activity, pb.getPath(), "com.melbera.camera.action.PICK_TO_EDIT", 107);
                                }
                            } else if (activity.isPublishMode()) {
                                if (MediaType.isDirectUploadType(pb.getType())) {
                                    ConfirmUploadActivity.start(activity, pb.getPath(), activity.getTopicId());
                                    activity.finish();
                                } else {
                                    if (MediaType.isImage(pb.getType())) {
                                        ImageEditActivity.start(activity, pb.getUri(), pb.getDegree(), false, activity.getTopicId());
                                        activity.finish();
                                    } else {
                                        VideoEditActivity.start(activity, pb.getPath(), 107, activity.getTopicId());
                                        activity.finish();
                                    }
                                }
                            } else if (activity.isStickerMode()) {
                                ImageEditActivity.start(activity, pb.getUri(), pb.getDegree(), false, activity.getStickerPackage(), activity.getGifTitle());
                                activity.finish();
                            } else if (activity.isFilterMode()) {
                                ImageEditActivity.start(activity, pb.getUri(), activity.getFilterCategoryId(), activity.getFilterPackage(), pb.getDegree());
                                activity.finish();
                            } else if (!activity.isPipEditMode()) {
                                if (activity.isBeautyEditMode()) {
                                    ImageEditActivity.start(activity, pb.getUri(), pb.getDegree());
                                    activity.finish();
                                } else {
                                    // The remaining pick modes return the chosen uri as the intent
                                    // data with RESULT_OK.
                                    data = activity.getIntent();
                                    data.setData(pb.getUri());
                                    activity.setResult(Activity.RESULT_OK, data);
                                    activity.finish();
                                }
                            }
                        } else {
                            if (selectionMode) {
                                boolean checked = pb.isChecked();
                                // The toggle comes first because updateSectionState reads the new
                                // checked state to decide whether the section tally goes up or
                                // down.
                                pb.setChecked(!checked);
                                updateSectionState(pb, itemId);

                                // Only countable types move selectedCount, while every type is
                                // added to or removed from selectedBeans.
                                if (MediaType.isCountable(pb.getType())) {
                                    if (pb.isChecked()) {
                                        updateSelectedCount(true);
                                        selectedBeans.add(pb);
                                    } else {
                                        updateSelectedCount(false);
                                        selectedBeans.remove(pb);
                                    }
                                } else {
                                    if (pb.isChecked()) {
                                        selectedBeans.add(pb);
                                    } else {
                                        selectedBeans.remove(pb);
                                    }
                                }

                                owner.invalidate();
                            } else if (activity instanceof GalleryActivity) {
                                activity.openThumbnail(pb);
                            }
                        }
                    }

                    @Override
                    public void onThumbnailLongPress(GalleryItem owner, ThumbnailBean pb, int itemId) {
                        if (activity.isAnyPickMode()) {
                            activity.startItemTransition(null, owner, pb, owner.getRectOf(pb), owner.getBitmapOf(pb));
                        } else if (!selectionMode) {
                            boolean checked = pb.isChecked();
                            if (MediaType.isCountable(pb.getType())) {
                                pb.setChecked(!checked);
                                // selectionMode is false here, so this switches it on; entering
                                // clears nothing, so the check set just above survives, and the
                                // listener gets onCheckPanelToggle(true) before the list
                                // refreshes.
                                setSelectionMode(!selectionMode);
                                updateSectionState(pb, itemId);
                                if (pb.isChecked()) {
                                    updateSelectedCount(true);
                                    selectedBeans.add(pb);
                                } else {
                                    updateSelectedCount(false);
                                    selectedBeans.remove(pb);

                                }
                            } else {
                                pb.setChecked(!checked);
                                boolean sl = selectionMode;
                                setSelectionMode(!sl);
                                updateSectionState(pb, itemId);
                                if (pb.isChecked()) {
                                    selectedBeans.add(pb);
                                } else {
                                    selectedBeans.remove(pb);
                                }
                            }

                            owner.invalidate();
                            if (AppPreferences.isEnabled()) {
                            }
                        } else {
                            activity.startItemTransition(null, owner, pb, owner.getRectOf(pb), owner.getBitmapOf(pb));
                        }
                    }

                    @Override
                    public void onSeparatorLongPress(GalleryItem owner) {
                        // Ends the item transition started by a thumbnail long press.
                        activity.endItemTransition(owner);
                    }

                    @Override
                    public void onSeparatorClick(GalleryItem owner) {
                    }

                    @Override
                    public void onSeparatorClick(GalleryItem owner, SeparatorData data, int itemId) {
                        SectionHeaderItem pb = (SectionHeaderItem) data;
                        if (!activity.isAnyPickMode() && selectionMode) {
                            boolean selected = !pb.isChecked();
                            pb.setChecked(selected);
                            if (selected) {
                                selectSection(itemId, pb);
                                selectedSections.add(pb);
                            } else {
                                deselectSection(itemId, pb);
                                selectedSections.remove(pb);
                            }
                            owner.invalidate();
                        }
                    }

                    @Override
                    public void onThumbnailCheck(GalleryItem owner, ThumbnailBean pb, int itemId) {
                        Intent data;
                        if (activity.isAnyPickMode()) {
                            if (activity.isEditAndShareMode()) {
                                if (MediaType.isImage(pb.getType())) {
                                    ImageEditActivity.start(activity, pb.getUri(), pb.getDegree(), false);
                                    activity.finish();
                                } else {
                                    PicturePreviewActivity.start(activity, pb.getUri());
                                    activity.finish();
                                }
                            } else if (activity.isCollageSelectMode() || activity.isTemplateSelectMode()) {
                                if (activity.canAddSelection(pb.getType())) {
                                    pb.setSelectCount(pb.getSelectCount() + 1);
                                    owner.invalidate();
                                }
                                activity.addSelectedThumbnail(pb, false, listPosition);
                            } else if (activity.isScreenLockMode()) {
                                if (activity.canAddSelection(pb.getType())) {
                                    pb.setSelectCount(pb.getSelectCount() + 1);
                                    owner.invalidate();
                                }

                                activity.addSelectedThumbnail(pb, true, listPosition);
                            } else if (activity.isChangeCollageMode()) {
                                BitmapBean bitmapBean = new BitmapBean();
                                bitmapBean.uri = pb.getUri();
                                bitmapBean.type = pb.getType();
                                bitmapBean.path = pb.getPath();
                                bitmapBean.degree = pb.getDegree();
                                Intent intent = activity.getIntent();
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("images", bitmapBean);
                                intent.putExtra("images", bundle);
                                activity.setResult(Activity.RESULT_OK, intent);
                                activity.finish();
                            } else if (activity.isPickToEditMode()) {
                                if (MediaType.isImage(pb.getType())) {
                                    ImageEditActivity.start(activity, pb.getUri(), pb.getDegree(), "com.melbera.camera.action.PICK_TO_EDIT", 107);
                                } else {
                                    VideoEditActivity.start(activity, pb.getPath(), "com.melbera.camera.action.PICK_TO_EDIT", 107);
                                }
                            } else if (activity.isPublishMode()) {

                                if (MediaType.isImage(pb.getType())) {
                                    ImageEditActivity.start(activity, pb.getUri(), pb.getDegree(), false, activity.getTopicId());
                                    activity.finish();
                                } else {
                                    VideoEditActivity.start(activity, pb.getPath(), 107, activity.getTopicId());
                                    activity.finish();
                                }
                            } else {
                                data = activity.getIntent();
                                data.setData(pb.getUri());
                                activity.setResult(Activity.RESULT_OK, data);
                                activity.finish();
                            }
                        } else if (!selectionMode) {
                            // startActivity throws when no app handles the intent, and the catch
                            // turns any such failure into a short toast.
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(pb.getUri(), "video/*");
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                activity.startActivity(intent);
                            } catch (Throwable e) {
                                Toast.makeText(activity, R.string.no_suitable_player, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Unlike the click path, this toggle updates the section tally and
                            // selectedBeans but never calls updateSelectedCount.
                            pb.setChecked(!pb.isChecked());
                            updateSectionState(pb, itemId);

                            if (pb.isChecked()) {
                                selectedBeans.add(pb);
                            } else {
                                selectedBeans.remove(pb);
                            }
                            owner.invalidate();
                        }
                    }
                });

                ((LinearLayout) convertView).addView(galleryItem);
                // The holder is stored as the wrapper's tag, so a recycled view finds its
                // GalleryItem without searching its children.
                ViewHolder holder = new ViewHolder();
                holder.galleryItem = galleryItem;
                convertView.setTag(holder);
            } else {
                ViewHolder holder = (ViewHolder) convertView.getTag();
                galleryItem = holder.galleryItem;
                // Clears the reused GalleryItem's child views before it is rebound with new data.
                galleryItem.removeAllViews();
            }

            Object nextItem = null;
            // Only the last row gets lastBottomHeight padding; other rows are reset to zero
            // because a recycled view may still carry padding from when it was last.
            if (position == getCount() - 1) {
                convertView.setPadding(0, 0, 0, lastBottomHeight);
            } else {
                convertView.setPadding(0, 0, 0, 0);
                // The next row is read only to decide whether a gap goes under this one.
                nextItem = getItem(position + 1);
            }

            if (item instanceof ArrayList) {
                // The last argument tells GalleryItem whether collage or template selection is
                // active.
                galleryItem.setThumbnailData(viewTypeItems, (ArrayList<ThumbnailBean>) item, selectionMode, position, activity.isCollageSelectMode() || activity.isTemplateSelectMode());
                LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, galleryItem.getItemHeight());
                // A gap is added below a thumbnail row only when another thumbnail row follows, so
                // no gap appears above a header.
                if (nextItem != null && nextItem instanceof ArrayList) {
                    itemLayoutParams.bottomMargin = itemSpacing;
                }
                galleryItem.setLayoutParams(itemLayoutParams);
            } else if (item instanceof SectionHeaderItem) {
                galleryItem.setSeparatorData(viewTypeSection, (SectionHeaderItem) item, selectionMode, position);
                galleryItem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, galleryItem.getItemHeight()));
            }
        } else {
            // A null item gives a null view.
            convertView = null;
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item != null) {
            if (item instanceof ArrayList) {
                return viewTypeItems;
            } else if (item instanceof SectionHeaderItem) {
                return viewTypeSection;
            }
        }
        return super.getItemViewType(position);
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers are disabled outside selection mode; thumbnail rows, and headers while
        // selecting, use the default.
        return getItemViewType(position) == viewTypeSection && !selectionMode ? false : super.isEnabled(position);
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Acts only on an actual change; leaving the mode unchecks every bean and header and zeroes
     * all tallies, while entering keeps state; both directions notify the listener and refresh the
     * list.
     */
    public void setSelectionMode(boolean mode) {
        if (mode != selectionMode) {
            selectionMode = mode;
            if (!selectionMode) {
                clearSelectionCount();
                clearSelectedBeans();
                clearSectionSelection();
                resetSectionCounts(true);
            }
            if (selectionListener != null) {
                selectionListener.onCheckPanelToggle(selectionMode);
            }
            notifyDataSetChanged();
        }
    }

    public void setSelectionListener(OnItemCheckListener listener) {
        selectionListener = listener;
    }


    /**
     * Returns a fresh ArrayList, so callers can change it without touching selectedBeans or firing
     * its callbacks.
     */
    public ArrayList<ThumbnailBean> getSelectedBeans() {
        ArrayList<ThumbnailBean> selectedThumbnail = new ArrayList<ThumbnailBean>();
        int size = selectedBeans.size();
        for (int i = 0; i < size; i++) {
            selectedThumbnail.add(selectedBeans.get(i));
        }
        return selectedThumbnail;
    }

    /**
     * Unchecks each bean before emptying the list, and the clear fires one onCheckedCountChanged
     * with size 0.
     */
    public void clearSelectedBeans() {
        int size = selectedBeans.size();
        for (int i = 0; i < size; i++) {
            ThumbnailBean pb = selectedBeans.get(i);
            pb.setChecked(false);
        }
        selectedBeans.clear();
    }

    public void clearSectionSelection() {
        int size = selectedSections.size();
        for (int i = 0; i < size; i++) {
            SectionHeaderItem sec = selectedSections.get(i);
            sec.setChecked(false);
        }
        selectedSections.clear();
    }

    /**
     * Drops the headers from the list without unchecking them, unlike clearSectionSelection.
     */
    public void clearSectionList() {
        selectedSections.clear();
    }

    /**
     * The previous lists are cleared in place before the new references are stored, so anything
     * else still holding them sees them empty; the rebuild then follows the same order as the
     * constructor.
     */
    public void setData(ArrayList<Object> items,
                        LinkedHashMap<String, Integer> sCounts,
                        long timeStamp) {

        if (this.items != null && this.items.size() != 0) {
            this.items.clear();
        }
        if (sectionTotalCounts != null) {
            sectionTotalCounts.clear();
        }
        this.items = items;
        sectionTotalCounts = sCounts;
        dateGrouper = new CalendarDate(timeStamp);
        resetSectionCounts(true);
        buildSections(sCounts);
        notifyDataSetChanged();
    }

    /**
     * Walks the rows after the header until it reaches a non-row entry (the next header) or the
     * end of the list; for example, with a header at 4, rows at 5 and 6 and a header at 7, only
     * rows 5 and 6 are visited. The header must be followed by at least one entry, because
     * items.get(sectionIndex + 1) runs before any check.
     */
    public void selectSection(int sectionIndex, SectionHeaderItem sec) {
        int nextIndex = sectionIndex + 1;
        int size = items.size();
        Object next = items.get(nextIndex);
        while (next != null && next instanceof ArrayList) {
            ArrayList<ThumbnailBean> pbArr = (ArrayList<ThumbnailBean>) next;
            int arrSize = pbArr.size();
            for (int i = 0; i < arrSize; i++) {
                ThumbnailBean pb = pbArr.get(i);
                if (!pb.isChecked()) {
                    pb.setChecked(true);
                    if (MediaType.isCountable(pb.getType())) {
                        updateSelectedCount(true);
                    }
                    selectedBeans.add(pb);
                }
            }
            // The last section has no header after it, so the walk stops at the final index.
            if (nextIndex == size - 1) {
                break;
            }
            nextIndex++;
            next = items.get(nextIndex);
        }
        // Sets the tally straight to the section total instead of counting, and tells the listener
        // whether every section is now full.
        setSectionChecked(sec, true);
        notifyDataSetChanged();
    }

    /**
     * Mirror of selectSection: unchecks checked beans and decrements the counter for countable
     * ones, then zeroes the section tally.
     */
    public void deselectSection(int sectionIndex, SectionHeaderItem sec) {
        int nextIndex = sectionIndex + 1;
        int size = items.size();
        Object next = items.get(nextIndex);
        while (next != null && next instanceof ArrayList) {
            ArrayList<ThumbnailBean> pbArr = (ArrayList<ThumbnailBean>) next;
            int arrSize = pbArr.size();
            for (int i = 0; i < arrSize; i++) {
                ThumbnailBean pb = pbArr.get(i);
                if (pb.isChecked()) {
                    pb.setChecked(false);
                    if (MediaType.isCountable(pb.getType())) {
                        updateSelectedCount(false);
                    }
                    selectedBeans.remove(pb);
                }
            }
            if (nextIndex == size - 1) {
                break;
            }
            nextIndex++;
            next = items.get(nextIndex);
        }

        setSectionChecked(sec, false);
        notifyDataSetChanged();
    }

    /**
     * Selecting all sets every tally to its total and zeroes the counter without callbacks. It
     * then checks each unchecked bean and counts every countable bean. Headers are re-added after
     * clearSectionList, so none appears twice.
     */
    public void selectAll(boolean select) {
        if (items != null) {
            if (select) {
                // Filling every tally with its total up front means the per-bean loop below never
                // touches the tallies.
                resetSectionCounts(false);
                int size = items.size();
                clearSectionList();
                // The counter restarts silently, so the loop's updateSelectedCount calls recount
                // from zero; the first countable bean flips hasSelection and fires
                // onPositionChanged.
                resetSelectionState();
                for (int i = 0; i < size; i++) {
                    Object item = items.get(i);
                    if (item instanceof ArrayList) {
                        ArrayList<ThumbnailBean> pbArr = (ArrayList<ThumbnailBean>) item;
                        int arrSize = pbArr.size();
                        for (int j = 0; j < arrSize; j++) {
                            ThumbnailBean pb = pbArr.get(j);
                            if (!pb.isChecked()) {
                                pb.setChecked(true);
                                if (MediaType.isCountable(pb.getType())) {
                                    updateSelectedCount(true);
                                }
                                selectedBeans.add(pb);
                            } else if (MediaType.isCountable(pb.getType())) {
                                updateSelectedCount(true);
                            }
                        }
                    } else if (item instanceof SectionHeaderItem) {
                        SectionHeaderItem sec = (SectionHeaderItem) item;
                        sec.setChecked(true);
                        selectedSections.add(sec);
                    }
                }
            } else {
                // Same clearing as leaving selection mode, except selectionMode itself stays on.
                clearSelectionCount();
                clearSelectedBeans();
                clearSectionSelection();
                resetSectionCounts(true);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Recovers the bean's section key by testing, in this order: same day, day before (only when a
     * today section exists), within 7 days, same month, and otherwise month and year. It then
     * moves that key's tally by one and syncs the header above the row; for example, with a total
     * of 3 and 2 selected, checking the third makes the tally 3, so the header becomes checked.
     */
    private void updateSectionState(ThumbnailBean bean, int itemId) {
        // Find the section key the bean's date belongs to
        CalendarDate beanDate = new CalendarDate(bean.getDateTaken());
        String key;
        if (beanDate.isSameDay(dateGrouper)) {
            key = GalleryActivity.todayText;
        } else if (sectionTotalCounts.get(GalleryActivity.todayText) != null && beanDate.isDayBefore(dateGrouper)) {
            key = GalleryActivity.yesterdayText;
        } else if (beanDate.isWithinDays(dateGrouper, 7)) {
            key = beanDate.getWeekLabel();
        } else if (beanDate.isSameMonth(dateGrouper)) {
            key = GalleryActivity.thisMonthText;
        } else {
            key = beanDate.getMonthYearLabel();
        }

        // Both maps must hold this key, since the Integer values are unboxed into ints.
        int total = sectionTotalCounts.get(key);
        int selected = sectionSelectedCounts.get(key);
        if (bean.isChecked()) {
            selected++;
            sectionSelectedCounts.put(key, selected);
        } else if (selected > 0) {
            selected--;
            sectionSelectedCounts.put(key, selected);
        }

        // Walk back to the section header of this row and sync its checked state
        if (itemId > 0) {
            int i = itemId - 1;
            while (true) {
                Object item = items.get(i);
                if (item instanceof SectionHeaderItem) {
                    SectionHeaderItem sec = (SectionHeaderItem) item;
                    boolean checked = selected == total;
                    // The header and the listener change only when "all selected in this section"
                    // differs from the header's current state.
                    if (sec.isChecked() != checked) {
                        sec.setChecked(checked);
                        selectedSections.add(sec);
                        if (checked) {
                            boolean allSel = allSectionsSelected();
                            selectionListener.onSelectModeChanged(allSel);
                        } else {
                            selectionListener.onSelectModeChanged(false);
                        }
                        notifyDataSetChanged();
                    }
                    return;
                }
                i--;
            }
        }
    }

    /**
     * Keyed by the header's title, so titles must match the keys of sectionTotalCounts.
     */
    private void setSectionChecked(SectionHeaderItem sec, boolean checked) {
        String key = sec.getTitle();
        if (checked) {
            sectionSelectedCounts.put(key, sectionTotalCounts.get(key));
            boolean allSel = allSectionsSelected();
            selectionListener.onSelectModeChanged(allSel);
        } else {
            sectionSelectedCounts.put(key, 0);
            selectionListener.onSelectModeChanged(false);
        }
    }

    /**
     * True when every key's tally equals its total, which includes the case of an empty totals
     * map.
     */
    private boolean allSectionsSelected() {
        boolean result = true;
        for (String key : sectionTotalCounts.keySet()) {
            if (sectionSelectedCounts.get(key).intValue() != sectionTotalCounts.get(key).intValue()) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * true zeroes every tally; false fills each one with its section total.
     */
    private void resetSectionCounts(boolean reset) {
        for (String key : sectionTotalCounts.keySet()) {
            if (reset) {
                sectionSelectedCounts.put(key, 0);
            } else {
                sectionSelectedCounts.put(key, sectionTotalCounts.get(key));
            }
        }
    }

    /**
     * Reports once per call whenever the result is not negative. Trace: from 0, an add gives 1,
     * hasSelection becomes true and (true, 1) is reported; another add reports (true, 2); two
     * removes report (true, 1) and then (false, 0). A remove at 0 gives -1, which matches no
     * branch, so nothing is reported and the count is clamped back to 0.
     */
    private void updateSelectedCount(boolean add) {
        if (add) {
            selectedCount++;
        } else {
            selectedCount--;
        }
        if (selectedCount == 0 && hasSelection) {
            hasSelection = false;
            if (selectionListener != null) {
                selectionListener.onPositionChanged(hasSelection, selectedCount);
            }
        } else if (selectedCount > 0 && !hasSelection) {
            hasSelection = true;
            if (selectionListener != null) {
                selectionListener.onPositionChanged(hasSelection, selectedCount);
            }
        } else if (selectedCount >= 0 && selectionListener != null) {
            selectionListener.onPositionChanged(hasSelection, selectedCount);
        }
        if (selectedCount < 0) {
            selectedCount = 0;
        }
    }

    /**
     * Reports to the listener only if a selection existed; resetSelectionState below resets both
     * fields without any callback.
     */
    private void clearSelectionCount() {
        selectedCount = 0;
        if (selectedCount == 0 && hasSelection) {
            hasSelection = false;
            if (selectionListener != null) {
                selectionListener.onPositionChanged(hasSelection, selectedCount);
            }
        }
    }

    private void resetSelectionState() {
        selectedCount = 0;
        hasSelection = false;
    }

    /**
     * Assigns each section a header position followed by ceil(count / columnCount) rows. For
     * example, with 4 columns, A:5 and B:4, A's header is at 0 with rows 1 and 2, B's header is at
     * 3 with row 4, and totalRowCount is 3.
     */
    private void buildSections(HashMap<String, Integer> sCounts) {
        Set<String> keys = sCounts.keySet();
        int keyCount = keys.size();
        totalRowCount = 0;
        // Load factor 1 and access order false keep insertion order, so sectionNames follows the
        // order of sCounts.
        sectionIndexMap = new LinkedHashMap(keyCount, 1, false);
        if (keyCount != 0) {
            int counter = 0;
            for (String key : keys) {
                // Each section occupies one header row followed by its thumbnail rows
                sectionIndexMap.put(key, counter++);
                int count = sCounts.get(key);
                int rows = count / columnCount;
                if (count % columnCount != 0) {
                    rows++;
                }
                totalRowCount += rows;
                counter += rows;
            }
        }
        String[] sections = new String[keyCount];
        sectionNames = sectionIndexMap.keySet().toArray(sections);
    }

    @Override
    public Object[] getSections() {
        return sectionNames;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Unboxes the header position stored by buildSections for that section's title.
        return sectionIndexMap.get(sectionNames[sectionIndex]);
    }

    /**
     * Returns the section before the first header that lies past the position. With the
     * buildSections example, position 2 meets header 3 at i = 1 and returns 0, while position 4
     * passes every header and returns 1.
     */
    @Override
    public int getSectionForPosition(int position) {
        int count = sectionNames.length;
        for (int i = 0; i < count; i++) {
            if (position < getPositionForSection(i)) {
                // Math.max keeps the result at 0 when the position lies before the first header.
                return Math.max(0, i - 1);
            }
        }
        return count - 1;
    }

    /**
     * Headers count separatorHeight each and thumbnail rows count itemWidth each; for example, 2
     * sections, 3 rows, separator 40, width 356 and bottom 100 give 80 + 1068 + 100 = 1248.
     */
    public int getContentHeight() {
        return sectionNames.length * separatorHeight
                + totalRowCount * itemWidth + lastBottomHeight;
    }

    public int getRowSpacing() {
        // The larger of the header height and the cell width.
        return separatorHeight > itemWidth ? separatorHeight : itemWidth;
    }

    /**
     * A header at position p in section k has k headers and p - k rows above it; any other row
     * also has its own section's header above it, hence (k + 1) headers and (p - k - 1) rows. With
     * separator 40, width 356 and the buildSections example, header 3 is at 40 + 712 = 752, and
     * row 4 is at 80 + 712 = 792.
     */
    public int getPixelOffsetForPosition(int position) {
        int index = getSectionForPosition(position);
        // The index is -1 only when there are no sections, and then the offset is 0.
        if (index >= 0) {
            if (position == getPositionForSection(index)) {
                return separatorHeight * index + (position - index) * itemWidth;
            }
            return (index + 1) * separatorHeight + (position - index - 1) * itemWidth;
        }
        return 0;
    }

    /**
     * Inverse of getPixelOffsetForPosition: it finds the first header below the offset and steps
     * back whole rows of itemWidth, or returns the previous section's header if the distance
     * exceeds that section's rows. Example with separator 40 and width 356: header 3 sits at 752,
     * and offset 500 is 252 above it, so 252 / 356 + 1 = 1 row back gives position 2, which spans
     * 396 to 752.
     */
    public int getPositionForPixelOffset(int pixelOffset) {
        int sectionCount = sectionNames.length;
        for (int i = 0; i < sectionCount; i++) {
            int secIndex = getPositionForSection(i);
            int secOffset = getPixelOffsetForPosition(secIndex);
            if (pixelOffset < secOffset) {
                int sectionIndex = i != 0 ? i - 1 : 0;
                int cnt = sectionTotalCounts.get(sectionNames[sectionIndex]);
                int rem = cnt % columnCount;

                int cntRow = cnt / columnCount;
                int visibleSectionRows = rem != 0 ? cntRow + 1 : cntRow;
                int visibleSectionHeight = visibleSectionRows * itemWidth;
                int itemsBackCount = ((secOffset - pixelOffset) / itemWidth) + 1;
                if ((secOffset - pixelOffset) > visibleSectionHeight) {
                    return getPositionForSection(i != 0 ? i - 1 : 0);
                } else {
                    return Math.max(0, secIndex - itemsBackCount);
                }
            }
            // Past the last header, the remaining offset beyond the header's height becomes a row
            // count, capped at the last position; offset 900 gives (148 - 40) / 356 + 3 + 1 = 4.
            if (i == sectionCount - 1) {
                int secDiff = pixelOffset - secOffset;
                return secDiff > separatorHeight
                        ? Math.min((secDiff - separatorHeight) / itemWidth + secIndex + 1,
                        sectionNames.length + totalRowCount - 1) : secIndex;
            }
        }
        // Reached only when there are no sections, because the last loop pass always returns.
        return sectionNames.length + totalRowCount - 1;
    }

    class ViewHolder {
        GalleryItem galleryItem;

        private ViewHolder() {
        }
    }

    /**
     * Each add, remove(Object) and clear reports hasSelection and the new size through
     * onCheckedCountChanged, even when remove finds nothing; other ArrayList mutators keep their
     * plain behaviour.
     */
    class MyArrayList<ThumbnailBean> extends ArrayList<ThumbnailBean> {

        @Override
        public boolean remove(Object object) {
            boolean ret = super.remove(object);
            if (selectionListener != null) {
                selectionListener.onCheckedCountChanged(hasSelection, size());
            }
            return ret;
        }

        @Override
        public boolean add(ThumbnailBean object) {
            boolean ret = super.add(object);
            if (selectionListener != null) {
                selectionListener.onCheckedCountChanged(hasSelection, size());
            }
            return ret;
        }

        @Override
        public void clear() {
            super.clear();
            if (selectionListener != null) {
                selectionListener.onCheckedCountChanged(hasSelection, size());
            }
        }

        /**
         * Empties the list and reports to the listener only when callback is true.
         */
        public void clear(boolean callback) {
            super.clear();
            if (callback) {
                if (selectionListener != null) {
                    selectionListener.onCheckedCountChanged(hasSelection, size());
                }
            }
        }
    }
}
