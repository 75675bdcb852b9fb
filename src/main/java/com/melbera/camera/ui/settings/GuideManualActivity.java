/*
 * Shows a scrollable manual of editing tools. start opens the screen with a list position.
 * onCreate binds the views, sets up the list's vertical layout and spacing, then builds nine guide
 * entries and scrolls to the requested one. Each entry pairs a title resource with a message that
 * buildMessage joins from several string resources, plus a short code string. The spacing
 * constants are used by the list decoration and are fixed when the class loads.
 */
package com.melbera.camera.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melbera.camera.R;
import com.melbera.camera.app.XActivity;

import defaultpackage.AppContextHolder;
import defaultpackage.DensityUtil;
import defaultpackage.FontUtils;
import defaultpackage.GuideAdapter;
import defaultpackage.GuideItem;

import java.util.ArrayList;

public class GuideManualActivity extends XActivity {

    //间距宽度
    public static final int itemSpacing = DensityUtil.dpToPx(AppContextHolder.getContext(), 33.0F);
    // top offset of the first item
    public static final int firstItemTopMargin = DensityUtil.dpToPx(AppContextHolder.getContext(), 45.0F);

    @Bind(R.id.guide_title)
    View mToolbarView;
    @Bind(R.id.filter_store_top_back)
    ImageView mToolbarBack;
    @Bind(R.id.filter_store_top_name)
    TextView mToolbarTitle;

    @Bind(R.id.rv_guide_manual)
    RecyclerView mRvGuideManual;

    private GuideAdapter adapter;

    /**
     * Entries are appended in loadGuideItems, and an entry's index is the position that start and
     * scrollToPosition refer to.
     */
    private ArrayList<GuideItem> guideItems = new ArrayList<>();

    /**
     * The position travels as "extra_position" and is read after the adapter is set; if the extra
     * is missing, it falls back to 0, the first entry.
     */
    public static void start(Context context, int position) {
        Intent intent = new Intent(context, GuideManualActivity.class);
        intent.putExtra("extra_position", position);
        // Callers such as the beauty bar pass the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_manual);
        ButterKnife.bind(this);
        // initViews must run before loadGuideItems, because loadGuideItems sets the adapter on the
        // list that initViews configured.
        initViews();
        loadGuideItems();
    }

    private void initViews() {
        mToolbarView.setBackgroundResource(R.drawable.store_top_panel_bg);
        mToolbarBack.setImageResource(R.drawable.icon_back);
        mToolbarTitle.setText(R.string.setting_guide_manual);
        mToolbarTitle.setTextColor(getResources().getColor(R.color.title_color));
        FontUtils.applyTitleFont(mToolbarTitle);

        mRvGuideManual.setLayoutManager(new LinearLayoutManager(this));
        mRvGuideManual.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every item gets itemSpacing above and below it, so two neighbouring items end up
                // 2 × itemSpacing apart.
                outRect.top = itemSpacing;
                outRect.bottom = itemSpacing;

                // Adapter position 0 replaces its top offset with firstItemTopMargin, while its
                // bottom keeps itemSpacing.
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = firstItemTopMargin;
                }
            }
        });
    }

    private void loadGuideItems() {

        // Entries are added in display order, so the sticker guide is position 0 and the eye guide
        // is position 8; reordering them changes what a given start position shows.
        GuideItem guideItemSticker = new GuideItem(
                R.string.image_edit_sticker,
                buildMessage(R.string.guide_message_sticker_adjust,
                        R.string.guide_message_sticker_drag,
                        R.string.guide_message_sticker_param,
                        R.string.guide_message_sticker_erase
                ),
                "105"
        );
        guideItems.add(guideItemSticker);

        GuideItem guideItemRepair = new GuideItem(
                R.string.image_edit_beauty_repair,
                buildMessage(R.string.guide_zoom,
                        R.string.guide_move,
                        R.string.guide_message_healing
                ),
                "106"
        );
        guideItems.add(guideItemRepair);

        GuideItem guideItemWhiten = new GuideItem(
                R.string.image_edit_beauty_whiten,
                buildMessage(R.string.guide_zoom,
                        R.string.guide_move,
                        R.string.guide_message_whiten
                ),
                "107"
        );
        guideItems.add(guideItemWhiten);

        GuideItem guideItemHair = new GuideItem(
                R.string.image_edit_beauty_hair,
                buildMessage(
                        R.string.guide_zoom,
                        R.string.guide_move,
                        R.string.guide_message_hair
                ),
                "110"
        );
        guideItems.add(guideItemHair);

        GuideItem guideItemLipstick = new GuideItem(
                R.string.image_edit_beauty_lip,
                buildMessage(
                        R.string.guide_zoom,
                        R.string.guide_move,
                        R.string.guide_message_lipstick
                ),
                "111"
        );
        guideItems.add(guideItemLipstick);

        // The taller entry joins only two parts, so its message has no middle section.
        GuideItem guideItemTaller = new GuideItem(
                R.string.image_edit_beauty_tail,
                buildMessage(
                        R.string.guide_move_taller,
                        R.string.guide_message_taller
                ),
                "113"
        );
        guideItems.add(guideItemTaller);

        GuideItem guideItemSmooth = new GuideItem(
                R.string.image_edit_beauty_mopi,
                buildMessage(
                        R.string.guide_zoom,
                        R.string.guide_move,
                        R.string.guide_message_smooth
                ),
                "108"
        );
        guideItems.add(guideItemSmooth);

        GuideItem guideItemGlow = new GuideItem(
                R.string.image_edit_beauty_brighten,
                buildMessage(
                        R.string.guide_zoom,
                        R.string.guide_move,
                        R.string.guide_message_glow
                ),
                "109"
        );
        guideItems.add(guideItemGlow);

        GuideItem guideItemEye = new GuideItem(
                R.string.image_edit_beauty_big_eyes,
                buildMessage(
                        R.string.guide_zoom,
                        R.string.guide_move,
                        R.string.guide_message_eye
                ),
                "112"
        );
        guideItems.add(guideItemEye);

        // The adapter gets the filled list and is attached to the list before the scroll, so the
        // requested position refers to loaded items.
        adapter = new GuideAdapter();
        adapter.setItems(guideItems);

        mRvGuideManual.setAdapter(adapter);
        mRvGuideManual.scrollToPosition(getIntent().getIntExtra("extra_position", 0));
    }

    /**
     * Joins the strings for resIds into one sentence. The first keeps its case and is followed by
     * a comma, later ones are lower-cased, and the last ends with a period. For example "Zoom",
     * "Move", "Heal it" gives "Zoom, move, heal it."; with no ids the result is empty.
     */
    private String buildMessage(int... resIds) {
        String message = "";
        for (int i = 0; i < resIds.length; i++) {
            if (i == 0) {
                message = getString(resIds[i]) + ", ";
            } else if (i == resIds.length - 1) {
                message += getString(resIds[i]).toLowerCase() + ".";
            } else {
                message += getString(resIds[i]).toLowerCase() + ", ";
            }
        }

        return message;
    }

    @OnClick(R.id.filter_store_top_back)
    void onBackClick() {
        // The toolbar back button behaves the same as the system back key.
        onBackPressed();
    }
}
