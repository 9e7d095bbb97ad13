/*
 * Shows a remote-controlled channel browser over the player, made of a package list, a grid of the
 * current package's channels and a second grid for choosing favourites. dispatchKeyEvent sends
 * each key-down to one of three modes, chosen by isFavViewOpened, isPackageFocused or neither (the
 * channel grid). Most branches reload the grid with the presenter's channels for
 * packageDataList.get(packageListPosition) and then post setHoverView, so the enlarged hover image
 * lands on the selected tile once layout has run. Playing a channel goes through channelChange and
 * setSelection, which store the position and package name in ConfigUtil and ask the activity to
 * open it. init must follow onFinishInflate, which finds the views that init fills.
 */
package com.bralebex.iptv.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.bralebex.iptv.R;
import com.bralebex.iptv.activity.login.LoginPresenter;
import com.bralebex.iptv.activity.player.ChannelsGridViewAdapter;
import com.bralebex.iptv.activity.player.FavChannelAdapter;
import com.bralebex.iptv.activity.player.PlayerActivity;
import com.bralebex.iptv.activity.player.PlayerPresenter;
import com.bralebex.iptv.adapter.ListViewAdapter;
import com.bralebex.iptv.data.bean.Category;
import com.bralebex.iptv.data.bean.Channel;
import com.bralebex.iptv.database.ChannelHelper;
import com.bralebex.iptv.database.FavChannelHelper;
import com.bralebex.iptv.util.ConfigUtil;
import com.bralebex.iptv.util.Constants;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChannelGridView extends RelativeLayout {
    private static final String TAG = ChannelGridView.class.getSimpleName();
    /**
     * The grids are taken to have this many columns. The row-border checks and the up and down
     * jumps use it, so it must match the layout.
     */
    private static final int ROW_SIZE = 8;
    /**
     * One page is four rows of ROW_SIZE, so 32 tiles. The page count, the page indicator and the
     * PAGE_UP and PAGE_DOWN jumps all step by this amount.
     */
    private static final int PAGE_SIZE = ROW_SIZE * 4;
    private VerticalGridView mGridView;
    private TextView mNameView;
    private TextView mPageIndicatorView;
    private PlayerPresenter mPlayerPresenter;
    private PlayerActivity mPlayerActivity;
    private LinearLayout pageCountView;
    private FavChannelPopUpView mFavChannelsView;
    public GridView mFavGridView;
    /**
     * Channel chosen with the move key, and its grid index. moveChannel swaps it with the tile
     * confirmed by DPAD_CENTER. Both are reset to null and -1 when move mode ends, and DPAD_CENTER
     * treats a non-null channel as a move in progress.
     */
    private Channel moveSourceChannel;
    private int moveSourceChannelIndex;
    private Button btnUp, btnDown;
    /**
     * Enlarged image placed over the selected tile by setHoverView. Its border is orange while the
     * grid takes input and grey while the package list or the favourites grid does.
     */
    private RoundedImageView mHoverView;
    /**
     * True while the grid settles after a scroll. The selection listener then waits 2000 ms before
     * placing the hover, and the scroll listener places it as soon as the scroll goes idle.
     */
    private boolean delayHoverChange = false;
    /**
     * Set each time a package is loaded or re-entered. The next grid selection clears it and only
     * places the hover without playing, so the selection a reload causes does not switch the
     * channel.
     */
    private boolean isFirstShown = true;
    private ListView listView;
    private boolean isMoveChannelEnabled;
    private Context mContext;
    private TextView noChannelTxt;
    /**
     * Marks that keys drive the package list instead of the grid. listView is never given focus,
     * so this flag together with the package_selected selector is how list focus is represented.
     */
    private boolean isPackageFocused = false;
    /**
     * True while the favourites grid is visible. Most key branches test it before
     * isPackageFocused, so an open favourites grid takes those keys first.
     */
    public boolean isFavViewOpened = false;
    private ListViewAdapter listViewAdapter;
    /**
     * Number of PAGE_SIZE pages in the shown package. It is the second number of the page
     * indicator and drives changeButtonFocus, and it is recomputed whenever a package is loaded or
     * favourites change.
     */
    private int mPageCount;
    private RelativeLayout gridViewRelativeLayout;
    /**
     * Index into packageDataList of the package the grid shows. It is static, so every instance
     * and other classes share one value. init seeds it from the presenter's last package index,
     * and onPackageChange callers set it before calling.
     */
    public static int packageListPosition;
    private ChannelsGridViewAdapter adapter;
    /**
     * Categories shown in the package list, in the order the presenter returns them. The code
     * takes index 0 as the default package and the last index as the favourites package.
     */
    public static List<Category> packageDataList;
    /**
     * Channels shown in the favourites grid. init fills it from package 0, and favIndex indexes
     * into it.
     */
    public List<Channel> allChannelsFavList;
    /**
     * Adapter of the favourites grid. It is static, and deleteChannelFromView also removes deleted
     * channels from it.
     */
    public static FavChannelAdapter favAdapter;
    /**
     * Selected cell of the favourites grid. The DPAD and PAGE branches move it themselves instead
     * of letting the GridView move, clamping or wrapping it at the ends of allChannelsFavList.
     */
    public int favIndex = 0;
    private Animation fadeInAnimation;
    /**
     * Set just before a PAGE_UP or PAGE_DOWN jump, so the selection listener does not play the
     * tile it lands on. The listener clears it on each selection it handles.
     */
    private boolean isFromPagePressed = false;
    /**
     * Channels of the current package. The selection listener and each package change fetch it
     * again from the presenter, and grid positions index it directly.
     */
    public List<Channel> channelList;
    /**
     * Main-thread handler that focusToChannel uses for its delayed switch back to the grid.
     */
    final Handler timerHandler = new Handler();
    /**
     * Set only by the one-argument constructor. The selection listener passes it to
     * ConfigUtil.getInstance.
     */
    private Context context;

    public ChannelGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ChannelGridView(Context context) {
        this(context, null);
        this.context = context;
    }

    public ChannelGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Connects adapters to the views found in onFinishInflate. It needs at least one category, and
     * the presenter's saved package index must be inside packageDataList. The grid shows that
     * saved package, while the page count comes from the presenter's current channel count.
     */
    public void init(PlayerPresenter presenter, Context context) {
        Log.e(TAG, "INIT: ");
        mPlayerPresenter = presenter;
        mContext = context;
        mPlayerActivity = (PlayerActivity) context;

        packageDataList = new ArrayList<>();
        allChannelsFavList = new ArrayList<>();

        packageListPosition = mPlayerPresenter.getLastPackageIndex();
        packageDataList = mPlayerPresenter.getCategories();
        Log.e(TAG, "init: " + packageDataList.get(0));
        // The favourites grid always lists package 0's channels, whichever package the main grid
        // shows.
        allChannelsFavList = mPlayerPresenter.getChannels(packageDataList.get(0));
        adapter = new ChannelsGridViewAdapter(mPlayerPresenter, mPlayerActivity, packageDataList.get(packageListPosition));
        favAdapter = new FavChannelAdapter(mContext, mPlayerPresenter, mPlayerActivity, packageDataList.get(0), allChannelsFavList);
        mGridView.setAdapter(adapter);
        mPageCount = getPageCount(mPlayerPresenter.getChannelCount());
        mFavGridView.setAdapter(favAdapter);
        listViewAdapter = new ListViewAdapter(packageDataList, mContext);
        listView.setAdapter(listViewAdapter);
        // The favourites grid is highlighted in orange. The package list starts with the
        // unselected selector because input begins on the channel grid.
        mFavGridView.setSelector(R.color.orange);
        listView.setSelector(R.drawable.package_not_selected);
        // Puts the list on the same saved package the grid adapter was built with.
        listView.setSelection(mPlayerPresenter.getLastPackageIndex());
        favIndex = 0;
        fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in_1);


    }

    /**
     * When the window gets focus back, for example after a dialog closes, the grid returns to the
     * presenter's current channel if its selection has moved.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            if (mGridView.getSelectedPosition() != mPlayerPresenter.getCurrentChannelIndex()) {
                mGridView.setSelectedPositionSmooth(mPlayerPresenter.getCurrentChannelIndex());
            }
        }
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Log.e(TAG, "onFinishInflate: ");
        // Binds the child views. init and every key handler rely on these references, so inflation
        // must finish before either runs.
        mGridView = findViewById(R.id.grid_view);
        gridViewRelativeLayout = findViewById(R.id.grid_view_rl);
        mFavGridView = findViewById(R.id.grid_view_all);
        mNameView = findViewById(R.id.channel_name);
        noChannelTxt = findViewById(R.id.noChannelsTxt);
        mPageIndicatorView = findViewById(R.id.page_indicator);
        pageCountView = findViewById(R.id.bottombar);
        btnUp = findViewById(R.id.btn_up);
        btnDown = findViewById(R.id.btn_down);
        mHoverView = findViewById(R.id.hover_view);
        listView = findViewById(R.id.listView);
        mGridView.setItemAlignmentOffset(130);
        // Runs on every grid selection. It updates the name, page indicator and arrow alpha,
        // places the hover after a delay, and may play the newly selected channel. Any exception
        // is only logged, so a failure leaves the labels as they were.
        mGridView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                try {
                    Log.e(TAG, "CH_INDEX: " + position);
                    // Position -1 means nothing is selected. It is treated as the first tile so
                    // the page arithmetic below stays valid.
                    if (position == -1)
                        position = 0;
                    changeButtonFocus(getCurrentPage(position));
                    // Reloads the current package on each selection. If packageListPosition is
                    // past the list, the previous channelList is kept.
                    if (packageDataList.size() > packageListPosition) {
                        channelList = mPlayerPresenter.getChannels(packageDataList.get(packageListPosition));
                    }
                    Log.i(TAG, "POSITION: " + position);
                    if (!channelList.isEmpty()) {
                        mNameView.setVisibility(VISIBLE);
                        pageCountView.setVisibility(VISIBLE);
                        noChannelTxt.setVisibility(INVISIBLE);
                        // The number shown is 1-based, so grid position 0 appears as "1  Name".
                        // The range check skips the name when the list has changed under the grid.
                        if (channelList.size() > position) {
                            Channel channel = channelList.get(position);
                            mNameView.setText((mGridView.getSelectedPosition() + 1) + "  " + channel.getName().trim());
                        }
                        // Example with 50 channels: position 40 gives 40/32+1 = 2 and mPageCount
                        // is 2, so the indicator reads "2/2".
                        mPageIndicatorView.setText(String.format("%d/%d", getCurrentPage(position), mPageCount));
                        if (!delayHoverChange) {
                            if (!isFirstShown) {
                                postDelayed(() -> setHoverView(), 300);
                                // Moving the selection plays the tile under it unless it is the
                                // add-favourites tile (stream id "0"), is already the last played
                                // index, or was reached with a page key.
                                if (!channelList.get(mGridView.getSelectedPosition()).getStreamId().equalsIgnoreCase("0") && position != ConfigUtil.getInstance(context).getLastPlayedChannelIndex() && !isFromPagePressed) {
                                    channelChange(false, false);
                                }
                                isFromPagePressed = false;
                            } else {
                                // The first selection after a package load only places the hover
                                // and clears the flags, so loading a package does not itself
                                // change the channel.
                                Log.e(TAG, "PACKAGE_NAME: " + ConfigUtil.getInstance(context).getCurrentPackage() + "\n" + "Channel Index: " + ConfigUtil.getInstance(context).getChannelPosition());
                                isFirstShown = false;
                                isFromPagePressed = false;
                                postDelayed(() -> setHoverView(), 300);
                            }
                        } else {
                            // While a scroll settles, the hover waits 2000 ms, and the scroll
                            // listener also places it when the scroll ends.
                            isFromPagePressed = false;
                            isFirstShown = false;
                            postDelayed(() -> setHoverView(), 2000);
                        }
                    } else {

                        // An empty package shows the no-channels text, hides the name and page
                        // bar, and keeps the package list on the current package.
                        isFromPagePressed = false;
                        listView.setSelection(packageListPosition);
                        noChannelTxt.setVisibility(VISIBLE);
                        mNameView.setVisibility(GONE);
                        pageCountView.setVisibility(GONE);
                    }


                } catch (Exception e) {
                    Log.e(TAG, "EXCEPTION: " + e.toString());
                }
            }

        });
        // Ignored while the package list has input. SETTLING holds back hover moves, and IDLE
        // places the hover on the final selection, so the hover follows the tile once the scroll
        // animation stops.
        mGridView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (!isPackageFocused) {
                    Log.i(TAG, "onScroll. newState: " + newState);
                    if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                        delayHoverChange = true;
                    } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        int position = mGridView.getSelectedPosition();
                        View view = mGridView.getLayoutManager().findViewByPosition(position);
                        setHoverView(view, position);
                        delayHoverChange = false;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // The list never takes real focus. Its highlight is switched between the package_selected
        // and package_not_selected selectors whenever isPackageFocused changes.
        listView.setFocusable(false);
    }

    /**
     * Dims the arrow at an end to half alpha. On page 1 of 3, down is 1 and up is 0.5; on page 3
     * of 3 it is the other way round; with a single page both are dimmed.
     */
    private void changeButtonFocus(int currentPage) {
        if (mPageCount > 1) {
            if (currentPage == 1) {
                btnDown.setAlpha(1f);
                btnUp.setAlpha(0.5f);
            } else if (currentPage == mPageCount) {
                btnDown.setAlpha(0.5f);
                btnUp.setAlpha(1f);
            } else {
                btnDown.setAlpha(1f);
                btnUp.setAlpha(1f);
            }
        } else {
            btnDown.setAlpha(0.5f);
            btnUp.setAlpha(0.5f);
        }

    }


    /**
     * Swaps the channel picked with the move key and the one at targetChannelIndex. The swap is
     * applied to the database, channelList, presenter.allChannels and the grid adapter, and the
     * channel is then opened at its new position. moveSourceChannel must be set first, which
     * DPAD_CENTER checks.
     */
    public void moveChannel(int targetChannelIndex, Channel targetChannel) {
        Log.e(TAG, "Move Channel: Source Index: " + moveSourceChannelIndex + " <==> " + "Source Channel: " + moveSourceChannel.toString());
        Log.e(TAG, "Move Channel: Target Index: " + targetChannelIndex + " <==> " + "Target Channel: " + targetChannel.toString());
        ChannelHelper channelHelper = new ChannelHelper(mContext);
        // Each id read for one channel is then passed to updateChannel with the other channel, so
        // the two database rows exchange their contents.
        int moveSourceChannelId = channelHelper.getChannelId(moveSourceChannel);
        int moveTargetChannelId = channelHelper.getChannelId(targetChannel);
        channelHelper.updateChannel(moveSourceChannelId, targetChannel);
        channelHelper.updateChannel(moveTargetChannelId, moveSourceChannel);
        // In-memory swap. With source 2 and target 5, index 2 now holds the target channel and
        // index 5 the source.
        channelList.set(moveSourceChannelIndex, targetChannel);
        channelList.set(targetChannelIndex, moveSourceChannel);
        if (!channelList.isEmpty()) {
            isFavViewOpened = false;
            mFavGridView.setVisibility(GONE);

            isPackageFocused = false;
            isFirstShown = true;
            mGridView.requestFocus();
            mGridView.requestFocusFromTouch();
            postDelayed(this::setHoverView, 300);

            // Both positions in allChannels are found by name before either edit, so each remove
            // and add pair replaces an element in place. A channel missing from allChannels is
            // skipped by its contains check.
            if (mPlayerPresenter.allChannels != null) {
                Log.e(TAG, "All Channels: " + mPlayerPresenter.allChannels.size());
                int initialChannelIndex = getAllChannelPosition(moveSourceChannel);
                int finalChannelIndex = getAllChannelPosition(targetChannel);
                if (mPlayerPresenter.allChannels.contains(moveSourceChannel)) {
                    Log.e(TAG, "updateAllChannelsAfterMoving: Source Channel found: Index: " + initialChannelIndex);
                    mPlayerPresenter.allChannels.remove(initialChannelIndex);
                    mPlayerPresenter.allChannels.add(initialChannelIndex, targetChannel);

                }
                if (mPlayerPresenter.allChannels.contains(targetChannel)) {
                    Log.e(TAG, "updateAllChannelsAfterMoving: Source Channel found: Index: " + finalChannelIndex);
                    mPlayerPresenter.allChannels.remove(finalChannelIndex);
                    mPlayerPresenter.allChannels.add(finalChannelIndex, moveSourceChannel);

                }
            }

            // The hover fades in while the adapter is given the swapped list and both changed
            // indices. The presenter then takes the same list as its channel list.
            mHoverView.startAnimation(fadeInAnimation);
            ((ChannelsGridViewAdapter) mGridView.getAdapter()).setChannelItems(packageListPosition, (ArrayList<Channel>) channelList, moveSourceChannelIndex, targetChannelIndex);
            mPlayerPresenter.mChannels = (ArrayList<Channel>) channelList;
            listView.setSelector(R.drawable.package_not_selected);
            mHoverView.setBorderColor(getResources().getColor(R.color.orange));
            mGridView.setSelectedPositionSmooth(mGridView.getSelectedPosition());
            mGridView.requestFocusFromTouch();
            // targetChannelIndex now holds the moved source channel, and the presenter opens that
            // index 500 ms later.
            Handler handler = new Handler();
            final Runnable r = new Runnable() {
                public void run() {
                    mPlayerPresenter.openChannel(targetChannelIndex);

                }
            };

            handler.postDelayed(r, 500);
        } else {
            ConfigUtil.getInstance(mContext).setCurrentPackage(listViewAdapter.getCategoryList().get(packageListPosition).getCategoryName());

        }
        // Ends move mode, so the next DPAD_CENTER plays or selects normally again.
        moveSourceChannelIndex = -1;
        moveSourceChannel = null;
    }

    /**
     * Scans presenter.allChannels in order and returns the index of the first name that matches
     * ignoring case, or -1. When two channels share a name, the first one is always returned.
     */
    public int getAllChannelPosition(Channel channel) {
        int position = -1;
        for (int i = 0; i < mPlayerPresenter.allChannels.size(); i++) {

            Log.e(TAG, "All Channels :" + i + ":::::" + mPlayerPresenter.allChannels.get(i));
            if (mPlayerPresenter.allChannels.get(i).getName().equalsIgnoreCase(channel.getName())) {
                position = i;
                return position;
            }
        }
        return position;
    }


    /**
     * Gives input back from the package list to the grid. The grid is reloaded with the current
     * package, which also becomes the presenter's channel list. The DPAD_CENTER and DPAD_RIGHT
     * branches repeat these steps.
     */
    void selectPackageForMove() {
        Log.e(TAG, "isPackageFocused: " + isPackageFocused);
        isFavViewOpened = false;
        mFavGridView.setVisibility(GONE);
        isPackageFocused = false;
        isFirstShown = true;
        mGridView.requestFocus();
        mGridView.requestFocusFromTouch();
        postDelayed(this::setHoverView, 300);
        ((ChannelsGridViewAdapter) mGridView.getAdapter()).setChannelItems(packageDataList.get(packageListPosition));
        mPlayerPresenter.mChannels = mPlayerPresenter.getChannels(packageDataList.get(packageListPosition));

        listView.setSelector(R.drawable.package_not_selected);
        mHoverView.setBorderColor(getResources().getColor(R.color.orange));
        mGridView.setSelectedPositionSmooth(mGridView.getSelectedPosition());
        mGridView.requestFocusFromTouch();
    }

    /**
     * Only ACTION_DOWN is intercepted, so key-up events and keys not listed here go to super. A
     * branch that returns true or false skips super, so the grids and list do not run their own
     * navigation for that key.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            ChannelsGridViewAdapter viewAdapter;
            Log.e(TAG, "dispatchKeyEvent: " + event.getKeyCode());
            // Delete works only in a category named exactly "All Channels", which deletes
            // everywhere, or "Favourites", which deletes from favourites only. Other packages
            // ignore the key.
            if (event.getKeyCode() == KeyEvent.KEYCODE_PROG_YELLOW || event.getKeyCode() == KeyEvent.KEYCODE_I) {
                if (!isPackageFocused)
                {
                    Log.e(TAG, "packageListPosition: " + packageListPosition);
                    Log.e(TAG, "dispatchKeyEvent: " + packageDataList.get(packageListPosition).getCategoryName());
                    if (packageDataList.get(packageListPosition).getCategoryName().equals("All Channels")) {
                        showDeleteConfirmDialog(channelList.get(mGridView.getSelectedPosition()).getName(), true);
                    } else if (packageDataList.get(packageListPosition).getCategoryName().equals("Favourites")) {
                        showDeleteConfirmDialog(channelList.get(mGridView.getSelectedPosition()).getName(), false);
                    }
                }

            } else if (event.getKeyCode() == Constants.KEY_MOVE_CHANNEL) {

                // The move key toggles move mode. Turning it on records the selected tile as the
                // source, and pressing it again cancels without swapping.
                if (!isPackageFocused) {
                    viewAdapter = (ChannelsGridViewAdapter) mGridView.getAdapter();
                    Log.e(TAG, "MOVE_CHANNEL_STATUS: " + viewAdapter.isMoveChannelEnabled);
                    if (!viewAdapter.isMoveChannelEnabled) {
                        viewAdapter.setMoveChannelEnabled(true);
                        Log.e(TAG, "Index:" + mGridView.getSelectedPosition() + " <==> " + "Category ID: " + channelList.get(mGridView.getSelectedPosition()).getParentId()
                                + " <==> " + "Stream ID: " + channelList.get(mGridView.getSelectedPosition()).getStreamId() +
                                " <==> " + "Channel Name: " + channelList.get(mGridView.getSelectedPosition()).getName());
                        moveSourceChannelIndex = mGridView.getSelectedPosition();
                        moveSourceChannel = channelList.get(mGridView.getSelectedPosition());
                    } else {
                        viewAdapter.setMoveChannelEnabled(false);
                        moveSourceChannelIndex = -1;
                        moveSourceChannel = null;
                    }
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_U) {
                // Favorite setting
                if (!isPackageFocused) {
                    // With the favourites grid open, U toggles the highlighted channel in or out
                    // of favourites, the same as DPAD_CENTER there.
                    if (isFavViewOpened) {
                        addChannelToFav();
                    } else if (mGridView.hasFocus() && !isPackageFocused && !packageDataList.get(packageListPosition).getCategoryType().equalsIgnoreCase("Favourites")) {
                        // Otherwise U adds the selected tile's channel to favourites, unless the
                        // package's category type is "Favourites". A stream id already stored only
                        // shows a toast.
                        Channel favChannel = channelList.get(mGridView.getSelectedPosition());
                        FavChannelHelper favChannelHelper = new FavChannelHelper(mContext);

                        // The stream id is parsed as an int to look up the favourites table, so it
                        // must be numeric.
                        if (favChannelHelper.isChannelAlreadyExists(Integer.parseInt(favChannel.getStreamId()))) {
                            showToast(mContext, mContext.getString(R.string.already_added), false).show();
                        } else {

                            Log.e(TAG, "Channel getStreamId: " + favChannel.getStreamId());
                            // These setters change the Channel object itself, which is the same
                            // element still held in channelList.
                            favChannel.setCategoryId("1234");
                            favChannel.setCategoryName("Favourites");
                            favChannel.setStreamType("Favourites");
                            favChannelHelper.insert(favChannel);
                            showToast(mContext, mContext.getString(R.string.fav_added), false).show();

                        }
                    }

                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {

                // LEFT moves the favourites selection back one cell. At cell 0 it stays there and
                // returns false.
                if (isFavViewOpened) {
                    Log.e(TAG, "dispatchKeyEvent KEYCODE_DPAD_LEFT: isFavViewOpened-- " + favIndex);
                    --favIndex;
                    if (favIndex < 0) {

                        favIndex = 0;
                        return false;

                    } else {
                        mFavGridView.setSelector(R.drawable.add_favourite_orange_focus);
                        mFavGridView.setSelection(favIndex);
                        return true;

                    }


                } else if (isRowLeftBorder()) {
                    // In the first column (positions 0, 8, 16, …), LEFT moves input to the package
                    // list and greys the hover border. The key is consumed either way.
                    Log.e(TAG, "dispatchKeyEvent KEYCODE_DPAD_LEFT: isPackageFocused-- " + isPackageFocused);
                    if (!isPackageFocused && mGridView.hasFocus() && !isPackageFocused) {
                        isPackageFocused = true;
                        listView.setSelection(packageListPosition);
                        listView.setSelector(R.drawable.package_selected);
                        mHoverView.setBorderColor(getResources().getColor(R.color.lb_grey));
                    }
                    return true;
                } else if (mGridView.getSelectedPosition() == -1) {
                    // An empty grid reports -1, and in Java -1 % ROW_SIZE is -1, not 0. This
                    // separate branch lets LEFT reach the package list in that case.
                    Log.e(TAG, "dispatchKeyEvent KEYCODE_DPAD_LEFT: isPackageFocused-- " + isPackageFocused);
                    if (!isPackageFocused && mGridView.hasFocus() && !isPackageFocused) {
                        isPackageFocused = true;
                        listView.setSelection(packageListPosition);
                        listView.setSelector(R.drawable.package_selected);
                        mHoverView.setBorderColor(getResources().getColor(R.color.lb_grey));
                    }
                    return true;
                }

            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {

                // RIGHT moves the favourites selection forward and wraps to cell 0 after the last
                // cell, returning false on the wrap.
                if (isFavViewOpened) {
                    Log.e(TAG, "dispatchKeyEvent: KEYCODE_DPAD_RIGHT " + favIndex);
                    ++favIndex;
                    Log.e(TAG, "dispatchKeyEvent: KEYCODE_DPAD_RIGHT isFavViewOpened" + favIndex + "--" + allChannelsFavList.size());
                    if (favIndex == allChannelsFavList.size()) {
                        favIndex = 0;
                        Log.e(TAG, "dispatchKeyEvent: favIndex " + favIndex);
                        mFavGridView.setSelection(favIndex);
                        mFavGridView.setSelector(R.drawable.add_favourite_orange_focus);
                        return false;
                    } else {
                        mFavGridView.setSelection(favIndex);
                        mFavGridView.setSelector(R.drawable.add_favourite_orange_focus);
                        return true;
                    }

                } else if (isPackageFocused) {
                    // From the package list, RIGHT enters the grid. If the hover is hidden, the
                    // package's first channel is played first.
                    if (mHoverView.getVisibility() == GONE) {
                        channelList = mPlayerPresenter.getChannels(packageDataList.get(packageListPosition));
                        Log.e(TAG, "STREAM ICON: " + channelList.get(0).getStreamIcon());
                        channelChange(false, true);
                    }
                    isPackageFocused = false;
                    isFavViewOpened = false;
                    mFavGridView.setVisibility(GONE);
                    isFirstShown = true;
                    mGridView.requestFocus();
                    mGridView.requestFocusFromTouch();
                    postDelayed(this::setHoverView, 700);
                    ((ChannelsGridViewAdapter) mGridView.getAdapter()).setChannelItems(packageDataList.get(packageListPosition));
                    mPlayerPresenter.mChannels = mPlayerPresenter.getChannels(packageDataList.get(packageListPosition));

                    listView.setSelector(R.drawable.package_not_selected);
                    mHoverView.setBorderColor(getResources().getColor(R.color.orange));
                    mGridView.setSelectedPositionSmooth(mGridView.getSelectedPosition());
                    mGridView.requestFocusFromTouch();
                    listView.setSelection(packageListPosition);
                    return true;
                } else if (isRowRightBorder()) {
                    Log.e(TAG, "dispatchKeyEvent: isRowRightBorder KEYCODE_DPAD_RIGHT " + !isPackageFocused);
                    if (!isPackageFocused) {
                        Log.e(TAG, "dispatchKeyEvent:  RIGHT" + mGridView.getSelectedPosition() + "--" + channelList.size());
                        // Wrap around: last channel goes back to the first, otherwise to the start of the row
                        if ((mGridView.getSelectedPosition() + 1) == channelList.size()) {
                            // On the last channel, RIGHT wraps to tile 0; any other right-edge
                            // tile wraps to the start of its own row.
                            mGridView.scrollToPosition(0);
                            mGridView.setSelectedPositionSmooth(0);
                            postDelayed(this::setHoverView, 500);

                        } else {
                            mGridView.setSelectedPositionSmooth(getRowLeftBorderPosition());
                        }
                    }
                    return true;

                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {

                // UP first checks the favourites grid, then the package list, then the grid rows.
                Log.e(TAG, "KEYCODE_PAGE_UP 1: " + !isPackageFocused);

                if (isFavViewOpened) {

                    // Moving up past the first favourites row closes the favourites grid and
                    // returns to the main grid's last tile with an orange border.
                    favIndex -= ROW_SIZE;
                    if (favIndex < 0) {
                        isFavViewOpened = false;
                        mFavGridView.setVisibility(GONE);
                        favIndex = 0;
                        Log.e(TAG, "KEYCODE_DPAD_UP isFavViewOpened: " + adapter.getItemCount());
                        mGridView.setSelectedPosition((adapter.getItemCount() - 1));
                        mNameView.setVisibility(VISIBLE);
                        pageCountView.setVisibility(VISIBLE);
                        mHoverView.setBorderColor(getResources().getColor(R.color.orange));
                        postDelayed(this::setHoverView, 300);
                        return true;
                    } else {
                        mFavGridView.setSelector(R.drawable.add_favourite_orange_focus);
                        mFavGridView.setSelection(favIndex);
                    }


                } else if (isPackageFocused) {
                    // In the package list, UP stops at package 0, while DOWN wraps around.
                    if (packageListPosition > 0) {
                        --packageListPosition;
                        onPackageChange();
                    }
                    isFavViewOpened = false;
                    mFavGridView.setVisibility(GONE);
                    return true;

                } else if (mGridView.getSelectedPosition() - ROW_SIZE <= 0) {
                    // Inside the first row, or exactly at 8, UP selects tile 0. From 5 the step
                    // gives -3 and from 8 it gives 0, both mapped to tile 0. From 12 the else
                    // branch steps to 4.
                    Log.e(TAG, "dispatchKeyEvent: " + ((mGridView.getSelectedPosition() + ROW_SIZE) > channelList.size() - 1));
                    mGridView.setSelectedPosition(0);

                    return true;


                } else {
                    if (mGridView.getSelectedPosition() - ROW_SIZE > 0) {

                        mGridView.setSelectedPosition(mGridView.getSelectedPosition() - ROW_SIZE);
                        return true;
                    } else {
                        return false;
                    }

                }

            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                // DOWN follows the same order as UP: favourites grid, package list, grid rows.
                Log.e(TAG, "KEYCODE_DPAD_DOWN: ");

                if (isFavViewOpened) {
                    // fav grid view increment
                    favIndex += ROW_SIZE;
                    // Steps one favourites row down and clamps at the end. With 10 favourites,
                    // cell 5 gives 13, which is clamped to 9.
                    Log.e(TAG, "dispatchKeyEvent: favIndex " + favIndex + " --" + allChannelsFavList.size());
                    if (favIndex >= allChannelsFavList.size()) {
                        favIndex = allChannelsFavList.size() - 1;
                        mFavGridView.setSelector(R.drawable.add_favourite_orange_focus);
                        Log.e(TAG, "dispatchKeyEvent: favIndex " + favIndex);
                        mFavGridView.setSelection(favIndex);
                    } else {
                        mFavGridView.setSelector(R.drawable.add_favourite_orange_focus);
                        mFavGridView.setSelection(favIndex);
                    }


                } else if (isPackageFocused) {
                    // After the last package, DOWN wraps to package 0. Each step previews the
                    // package through onPackageChange.
                    isFavViewOpened = false;
                    mFavGridView.setVisibility(GONE);
                    if (packageDataList.size() != packageListPosition + 1) {
                        ++packageListPosition;
                        onPackageChange();
                        Log.i(TAG, "KEYCODE_DPAD_DOWN: " + packageListPosition);
                    } else {
                        packageListPosition = 0;
                        onPackageChange();
                        Log.i(TAG, "KEYCODE_DPAD_DOWN packageListPosition=0: " + packageListPosition);
                    }

                    return true;

                } else {
                    Log.e(TAG, "KEYCODE_DPAD_DOWN dispatchKeyEvent: " + ((mGridView.getSelectedPosition() + 1) == channelList.size()));
                    Log.e(TAG, "KEYCODE_DPAD_DOWN1 dispatchKeyEvent: " + ((mGridView.getSelectedPosition() + ROW_SIZE) > channelList.size() - 1));
                    // On the last tile, DOWN wraps to tile 0 and plays it.
                    if ((mGridView.getSelectedPosition() + 1) == channelList.size()) {
                        mGridView.setSelectedPositionSmooth(0);
                        channelChange(false, true);

                        postDelayed(this::setHoverView, 310);
                        return false;

                    } else if ((mGridView.getSelectedPosition() + ROW_SIZE) > channelList.size() - 1) {
                        // When no tile lies a row below, DOWN jumps to the last tile. With 20
                        // channels at tile 14, 14+8 = 22 > 19, so tile 19 is selected.
                        Log.e(TAG, "dispatchKeyEvent: " + ((mGridView.getSelectedPosition() + ROW_SIZE) > channelList.size() - 1));
                        mGridView.setSelectedPosition(channelList.size() - 1);
                        return true;
                    } else {
                        return false;
                    }
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_R) {
                // From the favourites grid, R closes it and moves input to the package list.
                // Otherwise it also switches to package 0, unless the current category is named
                // "All Channels".
                Log.e(TAG, "KEYCODE_R: " + !isPackageFocused);
                if (isFavViewOpened) {
                    isFavViewOpened = false;
                    mFavGridView.setVisibility(GONE);
                    favIndex = 0;
                    Log.e(TAG, "KEYCODE_R isFavViewOpened: " + adapter.getItemCount());
                    mGridView.setSelectedPosition((adapter.getItemCount() - 1));
                    mNameView.setVisibility(VISIBLE);
                    pageCountView.setVisibility(VISIBLE);
                    mHoverView.setBorderColor(getResources().getColor(R.color.lb_grey));
                    postDelayed(this::setHoverView, 300);
                    isPackageFocused = true;
                    listView.setSelection(packageListPosition);
                    listView.setSelector(R.drawable.package_selected);
                    mHoverView.setBorderColor(getResources().getColor(R.color.lb_grey));
                } else {
                    if (!packageDataList.get(packageListPosition).getCategoryName().equals("All Channels")) {
                        focusToPackageList();
                    }
                    isPackageFocused = true;
                    listView.setSelection(packageListPosition);
                    listView.setSelector(R.drawable.package_selected);
                    mHoverView.setBorderColor(getResources().getColor(R.color.lb_grey));

                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                // CENTER has four cases, tested in order: finish a pending move, enter the grid
                // from the package list, toggle a favourite, or act on the selected tile.
                Log.e(TAG, "dispatchKeyEvent: KEYCODE_DPAD_CENTER: " + isPackageFocused);
                if (moveSourceChannel != null) {

                    moveChannel(mGridView.getSelectedPosition(), channelList.get(mGridView.getSelectedPosition()));
                    viewAdapter = (ChannelsGridViewAdapter) mGridView.getAdapter();
                    viewAdapter.setMoveChannelEnabled(false);
                } else if (isPackageFocused) {
                    Log.e(TAG, "isPackageFocused: " + isPackageFocused);
                    isFavViewOpened = false;
                    mFavGridView.setVisibility(GONE);
                    isPackageFocused = false;
                    isFirstShown = true;
                    mGridView.requestFocus();
                    mGridView.requestFocusFromTouch();
                    postDelayed(this::setHoverView, 300);

                    ((ChannelsGridViewAdapter) mGridView.getAdapter()).setChannelItems(packageDataList.get(packageListPosition));
                    mPlayerPresenter.mChannels = mPlayerPresenter.getChannels(packageDataList.get(packageListPosition));

                    listView.setSelector(R.drawable.package_not_selected);
                    mHoverView.setBorderColor(getResources().getColor(R.color.orange));
                    mGridView.setSelectedPositionSmooth(mGridView.getSelectedPosition());
                    mGridView.requestFocusFromTouch();
                } else if (isFavViewOpened) {
                    Log.e(TAG, "isFavViewOpened: " + isFavViewOpened);
                    addChannelToFav();
                } else {
                    Log.e(TAG, "CENTER KEY: ELSE");
                    Log.e(TAG, "dispatchKeyEvent: KEYCODE_DPAD_CENTER: " + "FALSE" + " <==> Selected Index: " + mGridView.getSelectedPosition());
                    // The add-favourites tile (stream id "0") opens the favourites grid at cell 0
                    // instead of playing. Any other tile is played and the channel view is
                    // dismissed.
                    if (channelList.get(mGridView.getSelectedPosition()).getStreamId().equalsIgnoreCase("0")) {
                        Log.e(TAG, "CENTER KEY: ELSE=>IF");
                        isFavViewOpened = true;
                        mFavGridView.setVisibility(VISIBLE);
                        mFavGridView.setSelection(0);
                        mFavGridView.requestFocus();
                        mFavGridView.setSelector(R.drawable.add_favourite_orange_focus);
                        mNameView.setVisibility(GONE);
                        pageCountView.setVisibility(GONE);
                        mHoverView.setBorderColor(getResources().getColor(R.color.lb_grey));
                    } else {
                        Log.e(TAG, "CENTER KEY: ELSE=>ELSE");
                        isFavViewOpened = false;
                        channelChange(true, true);
                        mFavGridView.setVisibility(GONE);

                    }
                }
                // CENTER always returns false here, so super never handles it.
                return false;

            } else if (event.getKeyCode() == KeyEvent.KEYCODE_PROG_RED || event.getKeyCode() == KeyEvent.KEYCODE_G) {
                // Red or G asks the activity for its cache-clear confirmation.
                mPlayerActivity.showCacheClearConfirmDialog();
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_T || event.getKeyCode() == KeyEvent.KEYCODE_Y) {
                Log.e(TAG, "dispatchKeyEvent: KEYCODE_T");
                // T or Y jumps to the last package.
                openFavouritePackage();
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_PAGE_DOWN) {

                // In the favourites grid, page keys move by PAGE_SIZE cells from the GridView's
                // own selected position.
                if (isFavViewOpened) {

                    favIndex = getFavPageDownPosition();
                    mFavGridView.setSelection(favIndex);
                    mFavGridView.setSelector(R.drawable.add_favourite_orange_focus);
                    return true;

                } else {
                    if (!isPackageFocused) {
                        Log.e(TAG, "PAGE_DOWN: " + getPageDownPosition());
                        // Marks the jump as a page move, so the selection listener does not play
                        // the channel it lands on.
                        isFromPagePressed = true;
                        mGridView.setSelectedPositionSmooth(getPageDownPosition());
                    }
                    return true;
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_PAGE_UP) {
                if (isFavViewOpened) {

                    favIndex = getFavPageUpPosition();
                    mFavGridView.setSelection(favIndex);
                    mFavGridView.setSelector(R.drawable.add_favourite_orange_focus);
                    return true;
                } else {

                    if (!isPackageFocused) {
                        isFromPagePressed = true;
                        Log.e(TAG, "PAGE_UP: " + getPageUpPosition());
                        mGridView.setSelectedPositionSmooth(getPageUpPosition());
                    }
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Toggles the favourites cell at favIndex. A stream id already stored is removed from
     * favourites, and any other id is added. In both cases the Channel is tagged with the
     * favourites category, both tables and both adapters are updated, and the page count is
     * recomputed. Any exception is only printed.
     */
    private void addChannelToFav() {
        try {
            Channel favChannel = allChannelsFavList.get(favIndex);
            FavChannelHelper favChannelHelper = new FavChannelHelper(mContext);
            ChannelHelper channelHelper = new ChannelHelper(mContext);
            Log.e(TAG, "addChannelToFav: " + favChannel.toString());
            if (favChannelHelper.isChannelAlreadyExists(Integer.parseInt(favChannel.getStreamId()))) {
                // The favourites tags are set before deleting as well, so the object passed to
                // deleteFavChannel matches how it was stored.
                favChannel.setCategoryId("1234");
                favChannel.setCategoryName("Favourites");
                favChannel.setStreamType("Favourites");
                favChannelHelper.deleteFavChannel(favChannel);
                favChannel.setFavorite("0");
                channelHelper.addToFav(favChannel, false);
                mPlayerPresenter.setFavToList(favChannel, favChannel);
                ((FavChannelAdapter) mFavGridView.getAdapter()).addNewChannelToFavourite(favChannel);
                ((ChannelsGridViewAdapter) mGridView.getAdapter()).setChannelItems(packageDataList.get(packageListPosition));
                showToast(mContext, mContext.getString(R.string.fav_removed), false).show();
            } else {

                Log.e(TAG, "Channel getStreamId: " + favChannel.getStreamId());
                favChannel.setCategoryId("1234");
                favChannel.setCategoryName("Favourites");
                favChannel.setStreamType("Favourites");
                favChannelHelper.insert(favChannel);
                favChannel.setFavorite("1");
                channelHelper.addToFav(favChannel, true);
                mPlayerPresenter.setFavToList(favChannel, favChannel);
                ((FavChannelAdapter) mFavGridView.getAdapter()).addNewChannelToFavourite(favChannel);
                ((ChannelsGridViewAdapter) mGridView.getAdapter()).setChannelItems(packageDataList.get(packageListPosition));
                showToast(mContext, mContext.getString(R.string.fav_added), false).show();
                // Only an add moves the selection to the next cell, so a removal leaves it on the
                // same cell.
                favSelectorGoToNextItem();
            }

            // Favourites change the main grid's item count, so the page total is recomputed from
            // the adapter.
            mPageCount = getPageCount(((ChannelsGridViewAdapter) mGridView.getAdapter()).getItemCount());


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves to the next favourites cell and wraps at the end. With 5 cells, cell 4 becomes 5,
     * which equals the size, so the selection returns to 0.
     */
    private void favSelectorGoToNextItem() {
        Log.e(TAG, "favSelectorGoToNextItem " + favIndex);
        ++favIndex;
        Log.e(TAG, "favSelectorGoToNextItem allChannelsFavList" + favIndex + "--" + allChannelsFavList.size());
        if (favIndex == allChannelsFavList.size()) {
            favIndex = 0;
            Log.e(TAG, "favSelectorGoToNextItem: favIndex " + favIndex);
            mFavGridView.setSelection(favIndex);
            mFavGridView.setSelector(R.drawable.add_favourite_orange_focus);
            return;
        } else {
            mFavGridView.setSelection(favIndex);
            mFavGridView.setSelector(R.drawable.add_favourite_orange_focus);
            return;
        }

    }

    /**
     * Shows a yes/no dialog with the channel name in the message. Only Yes deletes.
     * isDeleteFromAll decides whether the channel table is touched as well as favourites.
     */
    private void showDeleteConfirmDialog(final String channelName, boolean isDeleteFromAll) {
        Dialog deleteChannelDialog;

        String message;
        // The message format receives the name twice, with Locale.US formatting.
        message = String.format(Locale.US, mContext.getString(R.string.delete_channel_msg), channelName, channelName);

        deleteChannelDialog = new Dialog(mContext);
        deleteChannelDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
        deleteChannelDialog.getWindow().setBackgroundDrawable(cd);
        deleteChannelDialog.setContentView(R.layout.app_dialog);
        deleteChannelDialog.setCanceledOnTouchOutside(true);

        TextView tvTitle = deleteChannelDialog.findViewById(R.id.title_text);
        TextView tvBody = deleteChannelDialog.findViewById(R.id.content_text);
        Button btnOk = deleteChannelDialog.findViewById(R.id.button1);
        Button btnCancel = deleteChannelDialog.findViewById(R.id.button2);

        btnOk.setText(R.string.yes_txt);

        tvTitle.setText(getResources().getString(R.string.alert_msg));
        tvBody.setText(message);
        btnCancel.setText(getResources().getString(R.string.no_txt));
        /**
         * Change fonts of dialog text
         */
        tvTitle.setTypeface(LoginPresenter.typefaceBook);
        tvBody.setTypeface(LoginPresenter.typefaceBook);
        btnCancel.setTypeface(LoginPresenter.typefaceBook);
        // Yes deletes and then closes the dialog. No, or a touch outside, only closes it.
        btnOk.setOnClickListener(v -> {
            deleteChannelFromView(isDeleteFromAll);
            deleteChannelDialog.dismiss();
        });
        btnCancel.setOnClickListener(v -> {
            deleteChannelDialog.dismiss();
        });

        deleteChannelDialog.show();
    }

    /**
     * Deletes the selected channel from the lists first and from the database last. If it was the
     * playing channel, playback moves on. Any exception is only printed.
     */
    private void deleteChannelFromView(boolean isDeleteFromAll) {
        try {
            Channel channel = channelList.get(mGridView.getSelectedPosition());

            // remove(Object) drops the first element equal to the channel, and the grid position
            // still refers to the old slot afterwards.
            channelList.remove(channel);
            // The favourites adapter drops the channel in both modes.
            favAdapter.deleteChannelFromView(channel);
            if (isDeleteFromAll) {
                mPlayerPresenter.deleteChannelFromAllList(channel);
            }
            Log.e(TAG, "deleteChannelFromView: ");
            // Playback moves only when the deleted tile was the last played index. It goes to the
            // channel now at that slot, or to the new last one when the deleted tile was last:
            // with 5 channels and tile 4 deleted, 4 equals the new size, so index 3 is chosen.
            if (ConfigUtil.getInstance(mContext).getLastPlayedChannelIndex() == mGridView.getSelectedPosition()) {

                Channel chan = channelList.get((mGridView.getSelectedPosition() == channelList.size() ? channelList.size() - 1 : mGridView.getSelectedPosition()));
                Log.e(TAG, "deleteChannelFromView: " + mGridView.getSelectedPosition());
                Log.e(TAG, "channelList deleteChannelFromView: " + channelList.size());
                Log.e(TAG, "getStreamId deleteChannelFromView: " + chan.getStreamId().equalsIgnoreCase("0"));
                // If that replacement is the add-favourites tile, it is not played. When it is the
                // only tile left, the view returns to package 0; otherwise the first channel plays
                // and is stored as last played.
                if (chan.getStreamId().equalsIgnoreCase("0")) {
                    if (channelList.size() < 2) {
                        packageListPosition = 0;
                        onPackageChange();
                    } else {
                        ConfigUtil.getInstance(mContext).setLastPlayedChannelIndex(0);
                        mPlayerPresenter.mCurChannelIndex = 0;
                        mPlayerPresenter.mChannels = (ArrayList<Channel>) channelList;
                        Channel firstChannel = channelList.get(0);
                        mPlayerActivity.openChannel(firstChannel);
                    }

                } else {
                    mPlayerPresenter.mChannels = (ArrayList<Channel>) channelList;
                    mPlayerActivity.openChannel(chan);
                }
            }

            // Database rows are removed after the views, using the same Channel object.
            removeFromDataBase(channel, isDeleteFromAll);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The "all" mode deletes the channel row and any matching favourites row; the favourites mode
     * deletes only the favourites row. The grid is then rebuilt from the adapter's package and the
     * hover placed after 500 ms.
     */
    private void removeFromDataBase(Channel delChannel, boolean isDeleteFromAll) {
        try {
            ChannelHelper channelHelper = new ChannelHelper(mContext);
            FavChannelHelper favChannelHelper = new FavChannelHelper(mContext);
            Log.e(TAG, "removeFromDataBase: " + isDeleteFromAll);
            if (isDeleteFromAll) {
                channelHelper.deleteChannel(delChannel);
                if (favChannelHelper.isChannelAlreadyExists(Integer.parseInt(delChannel.getStreamId()))) {
                    Log.e(TAG, "removeFromDataBase: " + delChannel.getStreamId());
                    favChannelHelper.deleteFavChannel(delChannel);
                }
            } else {
                favChannelHelper.deleteFavChannel(delChannel);

            }


            ((ChannelsGridViewAdapter) mGridView.getAdapter()).setChannelItems(packageDataList.get(packageListPosition));
            postDelayed(this::setHoverView, 500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Previews packageListPosition while input stays on the package list. It reloads the grid and
     * page count, then plays the package's first channel unless that is the add-favourites tile.
     * Callers set packageListPosition first. Any exception is only printed.
     */
    private void onPackageChange() {
        try {
            isFirstShown = true;
            isPackageFocused = true;
            postDelayed(this::setHoverView, 300);
            listView.setSelector(R.drawable.package_selected);
            mHoverView.setBorderColor(getResources().getColor(R.color.lb_grey));
            mGridView.setSelectedPositionSmooth(mGridView.getSelectedPosition());
            listView.setSelection(packageListPosition);
            channelList = mPlayerPresenter.getChannels(packageDataList.get(packageListPosition));

            Log.e(TAG, "Channel Length: " + channelList.size());

            for (int i = 0; i < channelList.size(); i++) {
                Log.e(TAG, "Channel " + i + ": " + channelList.get(i).toString());
            }
            // An empty package leaves the presenter's previous channel list as it was.
            if (channelList.size() > 0)
                mPlayerPresenter.mChannels = (ArrayList<Channel>) channelList;
            ((ChannelsGridViewAdapter) mGridView.getAdapter()).setChannelItems(packageDataList.get(packageListPosition));

            mPageCount = getPageCount(mPlayerPresenter.getChannelCount());
            if (channelList.size() > 0) {

                // When the first tile is the add-favourites tile, it is only selected; otherwise
                // channelChange plays index 0.
                if (channelList.get(0).getStreamId().equalsIgnoreCase("0")) {

                    mGridView.setSelectedPositionSmooth(0);
                    postDelayed(this::setHoverView, 500);
                } else {
                    channelChange(false, true);
                }
            } else {
                // An empty package is still saved as the current package in ConfigUtil.
                ConfigUtil.getInstance(mContext).setCurrentPackage(listViewAdapter.getCategoryList().get(packageListPosition).getCategoryName());
            }
            Log.e(TAG, "onPackageChange: WORKED");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays a grid tile and records the position and package in ConfigUtil. (true, true) plays the
     * selected tile and dismisses the view. (false, false) plays the selected tile without moving
     * the grid. (false, true) plays tile 0 and moves the grid there.
     */
    private void channelChange(boolean isToDismiss, boolean isSetSelectionOnFirstChannel) {
        // A grid with no selection (-1) changes nothing.
        if (mGridView.getSelectedPosition() >= 0) {
            ConfigUtil.getInstance(mContext).setChannelPosition(mGridView.getSelectedPosition());
            Log.e(TAG, "channelChange PACKAGE_NAME: " + listViewAdapter.getCategoryList().get(packageListPosition).getCategoryName() + "\n" + "Channel Index: " + mGridView.getSelectedPosition());
            ConfigUtil.getInstance(mContext).setCurrentPackage(listViewAdapter.getCategoryList().get(packageListPosition).getCategoryName());
            Log.e(TAG, "channelChange: " + isToDismiss + "--" + isSetSelectionOnFirstChannel + "--" + mGridView.getSelectedPosition());
            setSelection((isToDismiss || !isSetSelectionOnFirstChannel) ? mGridView.getSelectedPosition() : 0, isSetSelectionOnFirstChannel);

            if (isToDismiss) mPlayerActivity.dismissChannelsView();
        }
    }

    /**
     * Makes selectedIndex the presenter's current channel, saves it, and opens it. When
     * isLastPlayed is true, the grid also moves to that tile and the hover follows 500 ms later.
     */
    public void setSelection(int selectedIndex, boolean isLastPlayed) {
        if (isLastPlayed) {
            mGridView.setSelectedPositionSmooth(selectedIndex);
        }
        Log.e(TAG, "setSelection: " + selectedIndex);
        mPlayerPresenter.mCurChannelIndex = selectedIndex;
        mPlayerPresenter.saveLastPlayedChannel();
        // An index past the adapter's items is still saved as current but is not opened.
        if (((ChannelsGridViewAdapter) mGridView.getAdapter()).getChannelItems().size() > selectedIndex)
            mPlayerActivity.openChannel(((ChannelsGridViewAdapter) mGridView.getAdapter()).getChannelItems().get(selectedIndex));
        if (isLastPlayed)
            postDelayed(this::setHoverView, 500);
    }

    /**
     * True at 0, 8, 16 and so on, and false for -1.
     */
    private boolean isRowLeftBorder() {
        return mGridView.getSelectedPosition() % ROW_SIZE == 0;
    }

    /**
     * True in the last column or on the last channel. With 20 channels, 15 and 19 are both
     * borders.
     */
    private boolean isRowRightBorder() {
        Log.e(TAG, "isRowRightBorder: " + (mGridView.getSelectedPosition() % ROW_SIZE == (ROW_SIZE - 1)) + "--" + (mGridView.getSelectedPosition() == (mPlayerPresenter.getChannelCount() - 1)));
        return mGridView.getSelectedPosition() % ROW_SIZE == (ROW_SIZE - 1) || mGridView.getSelectedPosition() == (mPlayerPresenter.getChannelCount() - 1);
    }

    private boolean isMinimumPosition() {
        return mGridView.getSelectedPosition() == 0;
    }

    private boolean isMaximumPosition() {
        return mGridView.getSelectedPosition() == mPlayerPresenter.getChannelCount() - 1;
    }

    private boolean isColumnBottom() {
        // True when no tile lies a row below. With 20 channels, 12+8 = 20 > 19 is true.
        return (mGridView.getSelectedPosition() + ROW_SIZE) > (mPlayerPresenter.getChannelCount() - 1);
    }

    private int getRowRightBorderPosition() {
        // Adds ROW_SIZE-1 to the selected position and clamps to the last channel when the sum is
        // past the presenter's list.
        int position = mGridView.getSelectedPosition() + ROW_SIZE - 1;
        if (position < mPlayerPresenter.getChannels().size()) return position;
        else return mPlayerPresenter.getChannelCount() - 1;
    }

    private int getRowLeftBorderPosition() {
        // From a last-column tile it returns the start of that row (15 to 8). Otherwise, on a
        // short final row, it returns that row's start: 20 channels gives 20 - 20%8 = 16.
        if ((mGridView.getSelectedPosition() % ROW_SIZE) == (ROW_SIZE - 1))
            return mGridView.getSelectedPosition() - (ROW_SIZE - 1);
        else
            return mPlayerPresenter.getChannelCount() - (mPlayerPresenter.getChannelCount() % ROW_SIZE);
    }

    private int getPageUpPosition() {
        // One page up, clamped at 0: position 10 gives -22, so the result is 0.
        int position = mGridView.getSelectedPosition() - PAGE_SIZE;
        return position < 0 ? 0 : position;
    }

    private int getPageDownPosition() {
        // One page down, clamped to the last channel: with 40 channels, 10 gives 42, so the result
        // is 39.
        int position = mGridView.getSelectedPosition() + PAGE_SIZE;
        if (position < mPlayerPresenter.getChannelCount()) return position;
        else return mPlayerPresenter.getChannelCount() - 1;
    }

    private int getFavPageDownPosition() {
        // The favourites page moves start from the GridView's own selected cell and clamp to the
        // list. With 10 favourites, cell 3 gives 35, so the result is 9.
        int position = mFavGridView.getSelectedItemPosition() + PAGE_SIZE;
        if (position < allChannelsFavList.size()) return position;
        else return allChannelsFavList.size() - 1;
    }

    private int getFavPageUpPosition() {
        int position = mFavGridView.getSelectedItemPosition() - PAGE_SIZE;
        Log.e(TAG, "getFavPageUpPosition: " + position);
        return position < 0 ? 0 : position;
    }

    /**
     * Builds a toast from the toast_txt layout, at the bottom and 40 px up. It is not shown here,
     * so callers must call show() on the result.
     */
    public Toast showToast(Context context, String message, boolean isLongDuration) {
        // Inflate the layout.xml of the toast
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.toast_txt, findViewById(R.id.custom_toast_container));
        TextView text = layout.findViewById(R.id.text);
        // Make it display the given message
        text.setText(message);
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.BOTTOM, 0, 40);
        toast.setDuration(isLongDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setView(layout);
        return toast;
    }


    /**
     * Places the hover over the selected tile. A tile that is not laid out, or not on screen,
     * gives a null view, and nothing changes.
     */
    private void setHoverView() {
        int position = mGridView.getSelectedPosition();
        View view = mGridView.getLayoutManager().findViewByPosition(position);
        setHoverView(view, position);
    }

    /**
     * Rounds up: 32 items give 1 page, 33 give 2, and 0 give 0.
     */
    private int getPageCount(int itemCount) {
        return itemCount % PAGE_SIZE == 0 ? itemCount / PAGE_SIZE : (itemCount / PAGE_SIZE) + 1;
    }

    /**
     * 1-based page of a position: 0 to 31 is page 1 and 32 is page 2.
     */
    private int getCurrentPage(int position) {
        return position / PAGE_SIZE + 1;
    }


    /**
     * Sizes and places the hover from the tile's on-screen rectangle and loads the channel's icon
     * into it. Any exception is only printed.
     */
    private void setHoverView(View view, int position) {

        if (view != null) {
            try {
                Rect globalRect = new Rect();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mHoverView.getLayoutParams();
                view.getGlobalVisibleRect(globalRect);
                // Example with a 100x80 tile at (200,300)-(300,380), margin M and shift x: the
                // offsets are 20 and 40. The rectangle is (180-M, 240)-(330, 420), so the hover is
                // 150 wide and 170 high, its left margin is 180-M and its top margin is 240-x.
                int w_offset = (int) (view.getWidth() * 0.20);
                int h_offset = (int) (view.getHeight() * 0.50);
                int margin = 0;
                int x = 0;
                // Both screen branches use the same margin; only the upward shift x depends on
                // screenHeight.
                if (mPlayerActivity.screenHeight > 672) {
                    margin = (int) getResources().getDimension(R.dimen._127sdp);
                    x = (int) getResources().getDimension(R.dimen._62sdp);
                } else {

                    margin = (int) getResources().getDimension(R.dimen._127sdp);
                    x = (int) getResources().getDimension(R.dimen._47sdp);

                }


                Rect rect = new Rect(globalRect.left - w_offset - margin, globalRect.top - h_offset - 20, globalRect.right + w_offset + 10, globalRect.bottom + h_offset);
                params.width = rect.width() - margin;
                params.height = rect.height() - 10;
                params.leftMargin = rect.left;
                params.topMargin = rect.top - x;
                mHoverView.setLayoutParams(params);
                String icon = channelList.get(position).getStreamIcon();

                // The add-favourites tile cancels any pending Picasso load first, so a late icon
                // cannot replace the fixed image.
                if (channelList.get(position).getStreamId().equalsIgnoreCase("0")) {
                    Picasso.with(getContext()).cancelRequest(mHoverView);
                    mHoverView.setImageResource(R.drawable.add_favourite_icon);
                } else {
                    if (icon != null && icon.trim().length() > 0) {
                        Log.e(TAG, "setHoverView: ICON: " + icon);

                    }

                    // Other tiles load the stream icon with the default thumbnail as placeholder
                    // and as the image shown on error.
                    Picasso.with(getContext())
                            .load(icon)
                            .placeholder(R.drawable.def_channel_thumb)
                            .error(R.drawable.def_channel_thumb)
                            .into(mHoverView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Switches to package 0 while input stays on the package list. The grid is reloaded and the
     * page count recomputed, but nothing is played. Any exception is only printed.
     */
    private void toAllPackageChange() {
        try {

            isFirstShown = true;
            isPackageFocused = true;
            mHoverView.setBorderColor(getResources().getColor(R.color.lb_grey));
            mGridView.setSelectedPositionSmooth(mGridView.getSelectedPosition());
            listView.setSelection(0);
            listView.setSelector(R.drawable.package_selected);
            packageListPosition = 0;
            channelList = mPlayerPresenter.getChannels(packageDataList.get(0));

            if (channelList.size() > 0)
                mPlayerPresenter.mChannels = (ArrayList<Channel>) channelList;
            ((ChannelsGridViewAdapter) mGridView.getAdapter()).setChannelItems(packageDataList.get(0));

            mPageCount = getPageCount(mPlayerPresenter.getChannelCount());
            postDelayed(this::hideHoverView, 500);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideHoverView() {
    }

    public void focusToPackageList() {
        // Whatever the name suggests, this loads package 0 and keeps input on the package list.
        toAllPackageChange();
    }

    public void openFavouritePackage() {
        try {

            // The favourites package is taken to be the last category. Input stays on the list
            // while onPackageChange previews it.
            packageListPosition = packageDataList.size() - 1;
            Log.e(TAG, "openFavouritePackage: " + packageListPosition);
            isPackageFocused = true;
            onPackageChange();

        } catch (Exception e) {
            Log.e(TAG, "openFavouritePackage: ERROr");
            e.printStackTrace();
        }
    }

    public void focusToChannel() {
        Log.e(TAG, "focusToChannel: " + isPackageFocused);
        try {
            // After 500 ms, input moves from the package list back to the grid. The hover is
            // placed, the current package is reloaded, and pages are recomputed. An empty package
            // leaves the presenter's list as it was.
            timerHandler.postDelayed(() -> {
                isPackageFocused = false;
                listView.setSelection(packageListPosition);
                listView.setSelector(R.drawable.package_not_selected);
                setHoverView();
                mHoverView.setBorderColor(getResources().getColor(R.color.orange));

                channelList = mPlayerPresenter.getChannels(packageDataList.get(packageListPosition));

                if (channelList.size() > 0)
                    mPlayerPresenter.mChannels = (ArrayList<Channel>) channelList;

                ((ChannelsGridViewAdapter) mGridView.getAdapter()).setChannelItems(packageDataList.get(packageListPosition));

                mPageCount = getPageCount(mPlayerPresenter.getChannelCount());

            }, 500);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


}
