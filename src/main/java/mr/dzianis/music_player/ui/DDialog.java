/*
 * Builds an AlertDialog around the inflated ddialog layout, which holds a title, a scrollable
 * message, a list and four buttons, and handles every button, list item, cancel and dismiss event
 * in this one object. The setters fill views and store listeners, and they return this so calls
 * can be chained. showDialog checks the state, shows the window, paints its background and can
 * keep the button row invisible for a delay. When the dialog is dismissed, or when the lifecycle
 * owner passed as context is destroyed, clearReferences drops the context, the dialog, the views
 * and most listeners, so a builder cannot be reused after that.
 */
package mr.dzianis.music_player.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mr.dzianis.music_player.R;
import mr.dzianis.music_player.ui.dialogs.DialogBuilder;
import mr.dzianis.music_player.ui.dialogs.DialogItems;
import mr.dzianis.music_player.util.ScreenDensity;
import mr.dzianis.music_player.util.ThemeTint;
import mr.dzianis.music_player.util.UiHelper;

/**
 * Registers itself as the listener for its own buttons, list, dialog cancel and dismiss, and the
 * owner's lifecycle, so all events meet here and share the fields below.
 */
public class DDialog
        implements DialogBuilder,
                   View.OnClickListener,
                   AdapterView.OnItemClickListener,
                   AdapterView.OnItemLongClickListener,
                   LifecycleEventObserver,
                   DialogInterface.OnCancelListener,
                   DialogInterface.OnDismissListener {

    private Context context;
    private AlertDialog dialog;

    private View rootView;
    /**
     * Package-private; initialize sets it to the screen density factor multiplied by five.
     */
    float density;
    private TextView titleView;
    private ViewGroup buttonsLayout;
    /**
     * hideButtonsDelayed makes this row invisible while a buttons delay runs.
     */
    ViewGroup innerButtonsLayout;
    // -------------------------------------------------
    Button positiveButton;
    private Button negativeButton;
    private Button positiveMoreButton;
    private Button negativeMoreButton;

    private ScrollView contentScroll;

    private TextView contentText;

    // -------------------------------------------------
    private ListView listView;
    /**
     * Runs on a bPositive click; while it is null, positiveInterceptor may decide whether the
     * dialog closes.
     */
    private View.OnClickListener positiveClickListener;
    /**
     * setNeutralButton fills negativeClickListener for bNegative, and setNegativeButton fills
     * positiveMoreClickListener for bPositiveMore.
     */
    private View.OnClickListener negativeClickListener,
            positiveMoreClickListener,
            negativeMoreClickListener;
    /**
     * Only consulted when positiveClickListener is null; returning false keeps the dialog open.
     */
    private DialogBuilder.OnViewClickListener positiveInterceptor;
    private DialogBuilder.OnDismissListener dismissListener;
    private AdapterView.OnItemClickListener itemClickListener;
    private AdapterView.OnItemLongClickListener itemLongClickListener;
    /**
     * Receives checkedItems when the positive button is clicked while the list is in
     * multiple-choice mode.
     */
    private DialogBuilder.OnMultiChoiceListener multiChoiceListener;
    /**
     * When set, it handles long clicks before itemLongClickListener, and its result decides
     * whether the click is consumed.
     */
    private DialogBuilder.ItemCheckListener itemLongClickCallback;
    private DialogBuilder.Tagged iconItems;
    /**
     * layoutRunnable is created lazily and reused; updateRunnable, set by requireCheckedItem, runs
     * after each multi-choice toggle.
     */
    private Runnable layoutRunnable,
            updateRunnable;
    /**
     * When true, a click in a single-choice list leaves the dialog open.
     */
    private boolean
            keepOpenOnItemClick = false;
    /**
     * Colour applied to the window on show; setContentColor stores it with the alpha byte forced
     * to opaque.
     */
    private int backColor;

    /**
     * Milliseconds the inner button row stays invisible after show; any value below 1, including
     * the default -1, turns this off.
     */
    private long buttonsDelay = -1;
    /**
     * With dismissOnNegativeMore false, a bNegativeMore click leaves the dialog open;
     * positiveClicked is set by either positive button and read in handleDismiss.
     */
    private boolean
            dismissOnNegativeMore = true,
            positiveClicked = false;

    /**
     * One flag per list item in multiple-choice mode; it is null until setItems allocates it.
     */
    boolean[] checkedItems;
    /**
     * Set by setView, after which getOutlineProvider returns null.
     */
    private boolean customViewSet = false;
    private DialogBuilder.OnCancelListener cancelListener;
    private ViewOutlineProvider outlineProvider;
    private boolean negativeClicked = false;
    /**
     * Set by setOnDismissListener and read together with positiveClicked in handleDismiss.
     */
    private boolean alwaysNotifyDismiss = false;
    /**
     * Both are read from dimension resources; verticalMargin becomes the message top padding when
     * there is no title, and bottomPadding is used by setViewWithFlags.
     */
    private int verticalMargin = 0,
            bottomPadding = 0;
    // -------------------------------------------------
    private boolean destroyed = false;

    /**
     * Observes the owner's lifecycle so ON_DESTROY can tear the dialog down, then inflates and
     * wires the views through initialize.
     */
    public DDialog(Context context){
        this.context = context;

        // If the owner is already destroyed, no observer is added and the builder starts out
        // destroyed. In that state dismiss, showDialog, setWidthShare, setView and setCustomViewAt
        // do nothing, although the views are still inflated.
        if (context instanceof LifecycleOwner){
            Lifecycle lifecycle = ((LifecycleOwner) context).getLifecycle();
            if (lifecycle.getCurrentState() != Lifecycle.State.DESTROYED){
                lifecycle.addObserver(this);
            }
            else{
                destroyed = true;
            }
        }

        initialize(context);
    }
    // -------------------------------------------------

    private ViewOutlineProvider getOutlineProvider(){
        // A custom view passed to setView draws its own shape, so the decor view gets no outline
        // provider.
        if (customViewSet){
            return null;
        }
        // Created once, with this builder passed in, and reused on later calls.
        if (outlineProvider == null){
            outlineProvider = new DialogOutlineProvider(this);
        }
        return outlineProvider;
    }

    /**
     * Null once clearReferences has dropped the dialog.
     */
    private Window getWindow(){
        return dialog != null ? dialog.getWindow() : null;
    }

    // -------------------------------------------------
    private void markDestroyed(){
        // Used when the activity is finishing at show time: destroyed turns later calls into
        // no-ops and clearReferences releases views and listeners.
        destroyed = true;
        clearReferences();
    }

    private void hideSoftInput(){
        // Only an Activity has a window to take the keyboard from; other contexts skip this step.
        if (context instanceof Activity){
            UiHelper.hideSoftInput((Activity) context);
        }
    }

    private void removeLifecycleObserver(){
        if (context instanceof LifecycleOwner){
            ((LifecycleOwner) context).getLifecycle().removeObserver(this);
        }
    }
    // -------------------------------------------------
    private void setContentColor(int color){
        // The root view gets the colour exactly as given, while backColor keeps an opaque form for
        // the window.
        rootView.setBackgroundColor(color);
        // OR-ing in 0xff000000 sets the alpha byte to ff, so 0x00112233 becomes 0xff112233.
        backColor = color | 0xff000000;
    }
    // -------------------------------------------------

    private void handleDismiss(){
        // hide soft input if needed
        hideSoftInput();

        // notify callback
        DialogBuilder.OnDismissListener listener = dismissListener;
        // The listener is read into a local variable first because clearReferences clears the
        // field right after.
        if (listener != null){
            // The listener is skipped only when a positive button was clicked and
            // alwaysNotifyDismiss is true; a positive click with the default false still notifies
            // it, as does any other way of closing.
            if (!positiveClicked || !alwaysNotifyDismiss){
                listener.onDismiss();
            }
        }

        // Runs after notification, so the listener can still use the builder; after this the
        // builder holds no dialog, context or views.
        clearReferences();
    }
    // -------------------------------------------------

    @Override
    public void dismiss(){
        // After teardown dismiss does nothing; dismissDialog also tolerates the dialog reference
        // being null.
        if (destroyed){
            return;
        }
        dismissDialog();
    }
    // -------------------------------------------------

    @Override
    public void onCancel(DialogInterface di){
        // Detaching first means the cancel callback reaches this builder at most once per dialog,
        // even though a bNegative click without a listener calls onCancel directly.
        if (dialog != null){
            dialog.setOnCancelListener(null);
        }
        DialogBuilder.OnCancelListener cancel = cancelListener;
        if (cancel != null) cancel.onCancel();
    }
    // -------------------------------------------------

    @Override
    public void onClick(View v){
        // initialize routes all four buttons here; every branch ends in dismissDialog unless it
        // returns early.
        switch (v.getId()){
            // Without its own listener, bNegative behaves like a cancel and then closes the
            // dialog.
            case R.id.bNegative:
                negativeClicked = true;
                if (negativeClickListener != null){
                    negativeClickListener.onClick(v);
                }
                else{
                    onCancel(dialog);
                }
                break;
            case R.id.bNegativeMore:
                if (negativeMoreClickListener != null){
                    negativeMoreClickListener.onClick(v);
                }
                // With dismissOnNegativeMore false the dialog stays open after the listener runs.
                if (!dismissOnNegativeMore){
                    return;
                }
                break;
            case R.id.bPositive:
                // Set before the listener runs, so handleDismiss sees it when the dismissal
                // follows.
                positiveClicked = true;
                if (positiveClickListener != null){
                    positiveClickListener.onClick(v);
                }
                else{
                    // check if view handles click
                    if (positiveInterceptor != null && !positiveInterceptor.onClick(v)){
                        // do not close
                        return;
                    }
                }
                // call multi choice listener if necessary
                if (listView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE){
                    // Gets the checkedItems array itself, reflecting every toggle made through
                    // onItemClick.
                    if (multiChoiceListener != null){
                        multiChoiceListener.onSelected(checkedItems);
                    }
                }
                break;
            case R.id.bPositiveMore:
                positiveClicked = true;
                if (positiveMoreClickListener != null){
                    positiveMoreClickListener.onClick(v);
                }
                break;
        }
        // Dismissing triggers onDismiss, which runs handleDismiss and the cleanup.
        dismissDialog();
    }
    // -------------------------------------------------

    @Override
    public void onDismiss(DialogInterface di){
        // Detaching before handleDismiss keeps the cleanup from running twice when onStateChanged
        // calls this method and then dismisses the window.
        if (dialog != null){
            dialog.setOnDismissListener(null);
        }
        handleDismiss();
    }
    // -------------------------------------------------

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id){
        // The caller's listener runs before the choice handling, so in single-choice mode it sees
        // the click before the dialog closes.
        if (itemClickListener != null){
            itemClickListener.onItemClick(adapterView, view, pos, id);
        }
        // In multiple-choice mode the ListView's checked state is copied into checkedItems, the
        // refresh runnable runs, and the dialog stays open.
        if (listView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE){
            // checkedItems is allocated in setItems and resized in showItems, with one slot per
            // item, so pos is always within range for that list.
            checkedItems[pos] = listView.isItemChecked(pos);
            if (updateRunnable != null){
                updateRunnable.run();
            }
            return;
        }
        // In single-choice mode the dialog closes after the listener unless keepOpenOnItemClick is
        // set.
        if (keepOpenOnItemClick){
            return;
        }
        dismissDialog();
    }
    // -------------------------------------------------

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long id){
        // The callback wins when set; otherwise the listener's result is returned, and false when
        // neither is set, so the click is not consumed.
        if (itemLongClickCallback != null){
            return itemLongClickCallback.onItemChecked(iconItems, checkedItems, pos);
        }
        return itemLongClickListener != null && itemLongClickListener.onItemLongClick(adapterView, view, pos, id);
    }
    // -------------------------------------------------

    /**
     * Sets the blue content colour and shows the dialog. Callers end chains with it, so it shows;
     * calling show() again afterwards does no harm.
     */
    @Override
    public DialogBuilder showDialog(){
        // rootView gets this colour as given and backColor its opaque form, which show applies to
        // the window through setBackColor.
        setContentColor(1996576667);
        return show();
    }
    // -------------------------------------------------

    @Override
    public DialogBuilder clearButtons(){
        // Only the content colour changes; no button is hidden or reset here.
        setContentColor(2008488988);
        return this;
    }
    // -------------------------------------------------

    @Override
    public void hidePositiveButton(){
        // Only this button is hidden; the button row and the other buttons keep their visibility.
        positiveButton.setVisibility(View.GONE);
    }

    // -------------------------------------------------
    @Override
    public void setBackColor(int color){
        // From API 21 the backgrounds of rootView and all its ancestors are cleared and the decor
        // view is painted with an outline provider; below 21 the drawable set in initialize is
        // tinted, and SRC_IN keeps its shape while taking the new colour.
        if (Build.VERSION.SDK_INT >= 21){
            // start clean background traverse
            clearBackgrounds(rootView);
            // set background on dialog
            View view = getDecorView();
            // There is no decor view once the dialog reference has been cleared.
            if (view != null){
                view.setOutlineProvider(getOutlineProvider());
                view.setBackgroundColor(color);
            }
        }
        else{
            rootView.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public void showItems(CharSequence[] items){
        if (listView == null){
            return;
        }
        ListAdapter adapter = listView.getAdapter();
        if (adapter instanceof ArrayAdapter){
            ArrayAdapter<CharSequence> arrayAdapter = ((ArrayAdapter<CharSequence>) adapter);
            arrayAdapter.clear();
            arrayAdapter.addAll(items);
            // A multi-choice list keeps its checked states by position, as the ListView does.
            if (checkedItems != null){
                // Arrays.copyOf truncates or pads with false, so three checked items refilled with
                // five give true, true, true, false, false.
                checkedItems = Arrays.copyOf(checkedItems, items.length);
            }
        }
    }
    // -------------------------------------------------

    @Override
    public DialogBuilder setTitle(CharSequence title){
        // Showing the title also removes the message's extra top padding through
        // updateContentPadding.
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        updateContentPadding();
        return this;
    }

    // -------------------------------------------------
    private DialogBuilder setMessageText(CharSequence message, boolean fromHtml){
        // The text is set as given; fromHtml only adds LinkMovementMethod so link spans respond to
        // taps.
        contentText.setText(message);
        if (fromHtml){
            contentText.setMovementMethod(LinkMovementMethod.getInstance());
        }
        contentText.setVisibility(View.VISIBLE);
        ((View) contentText.getParent()).setVisibility(View.VISIBLE);
        // The top padding depends on whether the title is visible, so it is recomputed after every
        // content change.
        updateContentPadding();
        return this;
    }

    /**
     * Walks from the given view up through every ancestor that is a View, clearing each
     * background, and stops at the window root, whose parent is not a View.
     */
    private void clearBackgrounds(View view){
        if (view != null){
            setBackgroundCompat(view, null);
            ViewParent parent = view.getParent();
            if (parent instanceof View){
                clearBackgrounds((View) parent);
            }
        }
    }

    /**
     * Does nothing after clearReferences, because the dialog reference is then null.
     */
    private void dismissDialog(){
        if (dialog != null){
            dialog.dismiss();
        }
    }

    private void updateContentPadding(){
        // Top padding is 0 under a visible title and verticalMargin otherwise; the left, right and
        // bottom padding are kept.
        contentText.setPadding(contentText.getPaddingLeft(), titleView.getVisibility() == View.VISIBLE ? 0 : verticalMargin,
                contentText.getPaddingRight(), contentText.getPaddingBottom());
    }

    // -------------------------------------------------
    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event){
        // On owner destruction the observer is removed, then the dismiss handling runs directly so
        // the listener is notified and references are cleared before the window goes away.
        if (event == Lifecycle.Event.ON_DESTROY){
            source.getLifecycle().removeObserver(this);
            // A local copy is needed because onDismiss calls clearReferences, which nulls
            // this.dialog before dialog.dismiss() runs.
            AlertDialog dialog = this.dialog;
            if (dialog != null){
                onDismiss(dialog);
                dialog.dismiss();
            }
        }
    }

    @Override
    public DialogBuilder setGravity(int gravity){
        // Does nothing once the dialog reference is gone.
        Window window = getWindow();
        if (window != null){
            if (UiHelper.isRtl(window.getContext())){
                // In right-to-left layouts the relative END and START become the absolute LEFT
                // and RIGHT.
                if ((gravity & Gravity.END) == Gravity.END){
                    // For END|BOTTOM the END bits are cleared and LEFT set, giving LEFT|BOTTOM;
                    // because the relative-direction flag is cleared with them, the START test
                    // below no longer matches.
                    gravity = gravity & ~Gravity.END | Gravity.LEFT;
                }
                if ((gravity & Gravity.START) == Gravity.START){
                    gravity = gravity & ~Gravity.START | Gravity.RIGHT;
                }
            }
            // The attributes are read, changed and written back, because the window applies only
            // what setAttributes receives.
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = gravity;
            window.setAttributes(params);
        }
        return this;
    }

    @Override
    public DialogBuilder setTitle(int title){
        // Resolves the string through the stored context, so it has to be called before teardown
        // clears that context.
        return setTitle(context.getResources().getText(title));
    }

    @Override
    public DialogBuilder setPositiveButton(int resId){
        // With no listener, a positive click still closes the dialog.
        return setPositiveButton(resId, null);
    }

    private DialogBuilder initialize(Context context){
        // Inflated with no parent; AlertDialog.Builder.setView attaches it below.
        rootView = LayoutInflater.from(context).inflate(R.layout.ddialog, null);

        Resources res = context.getResources();
        this.verticalMargin = (int) res.getDimension(R.dimen.activity_vertical_margin);
        this.bottomPadding = (int) res.getDimension(R.dimen.dialog_bottom_padding);
        // Stored as five times the density factor.
        this.density = ScreenDensity.getDensity() * 5F;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(rootView);

        // create builds the window now, so getWindow and setGravity work before show.
        dialog = builder.create();
        // Touching outside cancels by default; setUncancelable switches this off together with
        // back-key cancelling.
        dialog.setCanceledOnTouchOutside(true);
        // gather views
        this.titleView = rootView.findViewById(R.id.title);
        this.buttonsLayout = rootView.findViewById(R.id.lay_buttons);
        this.innerButtonsLayout = rootView.findViewById(R.id.lay_buttons_inner);
        // buttons
        this.positiveButton = rootView.findViewById(R.id.bPositive);
        this.negativeButton = rootView.findViewById(R.id.bNegative);
        this.positiveMoreButton = rootView.findViewById(R.id.bPositiveMore);
        this.negativeMoreButton = rootView.findViewById(R.id.bNegativeMore);
        // content
        this.contentScroll = rootView.findViewById(R.id.sv_content_scrollable);
        this.contentText = rootView.findViewById(R.id.content_scrollable_tv);
        // items
        this.listView = rootView.findViewById(R.id.list);
        // set listeners
        this.positiveButton.setOnClickListener(this);
        this.negativeButton.setOnClickListener(this);
        this.positiveMoreButton.setOnClickListener(this);
        this.negativeMoreButton.setOnClickListener(this);
        this.dialog.setOnCancelListener(this);
        this.dialog.setOnDismissListener(this);
        // pre-Lollipop dialogs use a drawable background
        if (Build.VERSION.SDK_INT < 21){
            rootView.setBackgroundResource(R.drawable.ddialog_back);
        }
        // The first window colour is picked from two colour resources by ThemeTint.isLightTheme;
        // setContentColor overrides it.
        backColor = ContextCompat.getColor(context,
                ThemeTint.isLightTheme ? R.color._background_dark : R.color._background_light);
        return this;
    }

    @Override
    public DialogBuilder setCustomView(View view){
        // Equivalent to setViewWithFlags(view, true, true): the message is replaced and
        // bottomPadding applied.
        return setViewDismissible(view, true);
    }

    @Override
    public DialogBuilder setNeutralButton(int text, View.OnClickListener listener){
        // This pair drives the bNegative button and its listener.
        negativeClickListener = listener;
        return setButtonText(negativeButton, text);
    }

    @Override
    public void setNegativeText(int resId){
        // Changes only the text; neither visibility nor listener is touched.
        negativeButton.setText(resId);
    }

    @Override
    public DialogBuilder setNegativeButton(int text, View.OnClickListener listener){
        // This pair drives bPositiveMore, so clicking it sets positiveClicked like the main
        // positive button.
        positiveMoreClickListener = listener;
        return setButtonText(positiveMoreButton, text);
    }

    @Override
    public DialogBuilder setNegativeButton(int text){
        return setNegativeButton(text, null);
    }

    @Override
    public DialogBuilder setMessageHtml(CharSequence text, boolean linkify){
        // linkify is passed on as the fromHtml flag, which only decides whether links react to
        // taps.
        return setMessageText(text, linkify);
    }

    @Override
    public DialogBuilder setMessage(CharSequence msg){
        return setMessageText(msg, false);
    }
    // -------------------------------------------------

    @Override
    public DialogBuilder setViewDismissible(View view, boolean allowClicks){
        // allowClicks is passed on as addPadding, and replace is always true.
        return setViewWithFlags(view, allowClicks, true);
    }

    @Override
    public DialogBuilder setViewWithFlags(View view, boolean addPadding, boolean replace){
        // With replace, contentText leaves the ScrollView first, because a ScrollView takes only
        // one child; otherwise the view is inserted at index 1 of rootView with height 0 and
        // weight 1 so it fills the remaining space.
        if (replace){
            contentScroll.removeView(contentText);
            contentScroll.addView(view);
            if (view != null){
                // When addPadding is true, bottomPadding replaces the view's own bottom padding.
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
                        addPadding ? bottomPadding : view.getPaddingBottom());
            }
            contentScroll.setVisibility(View.VISIBLE);
        }
        else{
            ((ViewGroup) rootView).addView(view, 1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        }
        return this;
    }

    @Override
    public DialogBuilder setWidthShare(float percent){
        if (destroyed){
            return this;
        }
        Window window = getWindow();
        if (window == null){
            return this;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        // get paddings
        View decorView = window.getDecorView();
        int leftPadding = decorView.getPaddingLeft(),
                rightPadding = decorView.getPaddingRight();
        // set view params
        if (percent < 0F){
            percent = 0.4F;
        }
        // Check minimum width
        float density = ScreenDensity.getDensity();
        int padding = (int) (16F * density),
                minWidth = 0,
                requiredSpace = padding * 3,
                available = UiHelper.getScreenWidth(context);
        // check buttons layout width
        final ViewGroup buttons = buttonsLayout;
        if (buttons != null && buttons.getVisibility() == View.VISIBLE){
            // measure(0, 0) passes UNSPECIFIED for both dimensions, so the measured width is the
            // row's natural width.
            buttons.measure(0, 0);
            // The row needs its natural width plus the decor view's side padding and two more
            // paddings.
            minWidth = leftPadding + rightPadding + (padding * 2)
                    + buttons.getMeasuredWidth();
        }
        // check list view width, otherwise use the minimal width
        final ListView list = this.listView;
        // A visible list needs its widest item plus three paddings; otherwise the content width is
        // 333 density-independent pixels.
        int contentWidth = list != null && list.getVisibility() == View.VISIBLE
                ? requiredSpace + measureMaxWidth(context, list.getAdapter())
                : (int) (density * 333F);
        // The width never exceeds the screen through content alone, and never falls below the
        // requested share of it.
        params.width = Math.max((int) (available * percent), Math.min(Math.max(minWidth, contentWidth), available));
        window.setAttributes(params);
        return this;
    }
    // -------------------------------------------------

    // ---------------------------------------------

    private static int measureMaxWidth(Context context, Adapter adapter){
        // Items are measured from last to first, each reusing the previous item view as
        // convertView; the FrameLayout is only the parent for inflation, and an empty adapter
        // yields 0.
        FrameLayout frameLayout = new FrameLayout(context);
        int count = adapter.getCount(),
                max = 0;
        View child = null;
        while (count-- > 0){
            child = adapter.getView(count, child, frameLayout);
            child.measure(0, 0);
            int width = child.getMeasuredWidth();
            if (width > max){
                max = width;
            }
        }
        return max;
    }

    /**
     * With replace, rootView leaves its parent and outer takes index 0 there; otherwise rootView
     * stays and loses its title, content and list, and outer goes on top.
     */
    private DialogBuilder setCustomViewAt(boolean replace, View outer,
                                                 int width, int height, int gravity){
        if (destroyed){
            return this;
        }
        ViewGroup parent;
        if (replace){
            // return where the view was
            parent = (ViewGroup) rootView.getParent();
            // remove root view
            parent.removeView(rootView);
        }
        else{
            parent = (ViewGroup) rootView;
            parent.removeView(titleView);
            // removing content and list if any
            parent.removeView(contentScroll);
            parent.removeView(listView);
        }
        // addView without params gives outer the parent's default LayoutParams, so getLayoutParams
        // below is not null.
        parent.addView(outer, 0);

        // fix params
        if (width > -3 || height > -3 || gravity > -1){
            ViewGroup.LayoutParams params = outer.getLayoutParams();
            // reset width
            if (width > -3){
                params.width = width;
            }
            if (height > -3){
                params.height = height;
            }
            // reset gravity
            if (gravity > -1){
                // The cast has to match the parent type: with replace the params come from
                // rootView's former parent, otherwise from rootView.
                if (replace){
                    // FrameLayout
                    ((FrameLayout.LayoutParams) params).gravity = gravity;
                }
                else{
                    // LinearLayout
                    ((LinearLayout.LayoutParams) params).gravity = gravity;
                }
            }
            outer.setLayoutParams(params);
        }
        return this;
    }

    @Override
    public DialogBuilder replaceWithView(View view, int width, int height, int gravity){
        // The returned builder is this one, whatever setCustomViewAt returned.
        setCustomViewAt(true, view, width, height, gravity);
        return this;
    }

    // ---------------------------------------------

    @Override
    public DialogBuilder setView(View view){
        // The view is not added anywhere: the method marks a custom view, repaints the window
        // without an outline, and clears backgrounds above the view.
        if (destroyed){
            return this;
        }
        // set flag
        customViewSet = true;
        // Repaints the decor view, now with a null outline provider because customViewSet is set.
        if (Build.VERSION.SDK_INT >= 21){
            setBackColor(backColor);
        }
        // traverse clear & fix background if needed
        if (view != null){
            ViewParent parent = view.getParent();
            if (parent instanceof View){
                clearBackgrounds((View) parent);
            }
        }
        return this;
    }

    // -------------------------------------------------
    private static void setBackgroundCompat(View view, Drawable back){
        // View.setBackground exists from API 16; earlier versions only have setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16){
            view.setBackground(back);
        }
        else{
            view.setBackgroundDrawable(back);
        }
    }
    // -------------------------------------------------

    @Override
    public DialogBuilder setItemsWithListener(CharSequence[] items,
                                              AdapterView.OnItemClickListener listener, int defChoice){
        return setItemsWithListenerAndState(items, listener, defChoice, null);
    }

    @Override
    public DialogBuilder setItemsWithListenerAndState(CharSequence[] items,
                                                      AdapterView.OnItemClickListener listener, int defChoice, int[] itemStates){
        // The items are copied into a mutable ArrayList before the adapter receives them.
        return setSingleChoiceItemsWithIcons(new ArrayList<>(Arrays.asList(items)), listener, defChoice, itemStates);
    }
    //-----------------------------------------------

    public DialogBuilder setSingleChoiceItemsWithIcons(ArrayList<CharSequence> items, AdapterView.OnItemClickListener listener,
                                                       int defChoice, int[] itemStates){
        // A non-negative defChoice selects the choice layout and pre-checks that row; -1 gives
        // plain rows with nothing checked.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        ChoiceListAdapter adapter = new ChoiceListAdapter(this, context,
                defChoice > -1 ? R.layout.item_single_choice_start : android.R.layout.simple_list_item_1, items, itemStates);
        listView.setAdapter(adapter);
        if (defChoice > -1){
            listView.setItemChecked(defChoice, true);
        }
        itemClickListener = listener;
        showList();
        return this;
    }

    // ---------------------------------------------
    @Override
    public DialogBuilder setItems(CharSequence[] items){
        // Every item starts checked, both in checkedItems and in the ListView, so the two stay in
        // step from the start.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // A resizable copy, so showItems can refill the list.
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(context,
                R.layout.item_multi_choice_start, new ArrayList<>(Arrays.asList(items)));
        listView.setAdapter(adapter);
        checkedItems = new boolean[items.length];
        Arrays.fill(checkedItems, true);
        // Counts down from the last index to 0.
        int index = items.length;
        while (index-- > 0){
            // set in list view
            listView.setItemChecked(index, true);
        }
        showList();
        return this;
    }

    @Override
    public DialogBuilder setCheckboxItems(int actionResId, DialogBuilder.OnMultiChoiceListener listener){
        // The positive button shows actionResId; on its click the listener receives checkedItems.
        this.multiChoiceListener = listener;
        return setButtonText(positiveButton, actionResId);
    }
    // ---------------------------------------------

    @Override
    public DialogBuilder setNeutralButton(int resId){
        return setNeutralButton(resId, null);
    }
    // ---------------------------------------------

    @Override
    public DialogBuilder setPositiveButton(int text, View.OnClickListener listener){
        // A null listener leaves room for positiveInterceptor to decide on closing.
        positiveClickListener = listener;
        return setButtonText(positiveButton, text);
    }
    // -------------------------------------------------

    private DialogBuilder setButtonText(Button button, int text){
        // Reveals the button row and this button; a text id of 0 or less keeps the text from the
        // layout.
        buttonsLayout.setVisibility(View.VISIBLE);
        button.setVisibility(View.VISIBLE);
        if (text > 0){
            button.setText(text);
        }
        updateContentPadding();
        return this;
    }

    @Override
    public DialogBuilder setUncancelable(boolean uncancelable){
        // Both the outside-touch and the back-key cancel follow the same flag.
        dialog.setCanceledOnTouchOutside(!uncancelable);
        dialog.setCancelable(!uncancelable);
        return this;
    }

    @Override
    public DialogBuilder setButtonsDelay(long ms){
        // Read only by hideButtonsDelayed at show time, so it has to be set before show.
        buttonsDelay = ms;
        return this;
    }
    // -------------------------------------------------

    @Override
    public DialogBuilder setCustomButton(int text, DialogBuilder.OnViewClickListener listener){
        // The interceptor is consulted only while positiveClickListener is null.
        positiveInterceptor = listener;
        return setButtonText(positiveButton, text);
    }
    // -------------------------------------------------

    @Override
    public DialogBuilder setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener){
        itemLongClickListener = listener;
        return this;
    }
    // ----------------------------------------------------

    @Override
    public DialogBuilder setOnShowListener(DialogBuilder.OnShowListener showListener){
        // The caller's listener is wrapped together with this builder.
        dialog.setOnShowListener(new DialogShowListener(this, showListener));
        return this;
    }

    @Override
    public DialogBuilder setOnDismissListener(DialogBuilder.OnDismissListener listener){
        // By default positiveClicked alone never suppresses the dismiss callback.
        return setOnDismissListener(listener, false);
    }

    public DialogBuilder setOnDismissListener(DialogBuilder.OnDismissListener listener, boolean invokeOnPositive){
        this.dismissListener = listener;
        this.alwaysNotifyDismiss = invokeOnPositive;
        return this;
    }
    // ---------------------------------------------------

    public DialogBuilder showDialog(boolean isOnTop, int secondsToHide){
        // Reads the fields into locals, then returns early when destroyed or already cleared.
        AlertDialog dialog = this.dialog;
        Context context = this.context;
        if (destroyed){
            return this;
        }
        if (dialog == null || context == null){
            return this;
        }
        // isOnTop gives the window the TYPE_SYSTEM_ALERT overlay type.
        if (isOnTop){
            Window window = dialog.getWindow();
            if (window != null){
                window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
        }
        // check is we can show dialog
        if (context instanceof Activity){
            // A finishing activity gets no dialog; the builder is torn down instead.
            if (((Activity) context).isFinishing()){
                markDestroyed();
                return this;
            }
        }
        // show
        dialog.show();
        // The colour and the button delay come after show, so the delay counts from the moment the
        // dialog appears.
        setBackColor(backColor);
        hideButtonsDelayed();
        return this;
    }

    private void hideButtonsDelayed(){
        // Any delay below 1 leaves the buttons visible.
        if (buttonsDelay < 1){
            return;
        }
        // INVISIBLE keeps the row's space, so the layout does not change size when the runnable
        // shows it again.
        innerButtonsLayout.setVisibility(View.INVISIBLE);
        // The Handler binds to the calling thread's looper and posts a runnable that holds this
        // builder.
        new Handler().postDelayed(new ShowViewRunnable(this), buttonsDelay);
    }
    // ---------------------------------------------------

    private void clearReferences(){
        // unregister lifecycle observer
        removeLifecycleObserver();
        // clear dialog listeners
        if (dialog != null){
            // The dialog's listeners are removed before it is dropped, so late callbacks do not
            // reach this builder.
            dialog.setOnShowListener(null);
            dialog.setOnCancelListener(null);
            dialog.setOnDismissListener(null);
        }
        // clear rest
        this.context = null;
        this.dialog = null;
        // views
        this.rootView = null;
        this.titleView = null;
        this.contentText = null;
        this.listView = null;

        // layouts
        this.contentScroll = null;
        this.buttonsLayout = null;
        this.innerButtonsLayout = null;

        // -------------------
        // buttons
        this.positiveButton = null;
        this.negativeButton = null;
        this.positiveMoreButton = null;
        this.negativeMoreButton = null;
        // listeners
        positiveClickListener = null;
        negativeClickListener = null;
        positiveMoreClickListener = null;
        negativeMoreClickListener = null;
        itemClickListener = null;
        itemLongClickListener = null;
        multiChoiceListener = null;
        cancelListener = null;
        dismissListener = null;
    }
    // ---------------------------------------------------

    private void showList(){
        // Shows the list and routes clicks and long clicks to this builder.
        listView.setVisibility(View.VISIBLE);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    public DialogBuilder setItemsWithIcons(List<CharSequence> items, List<Integer> ids,
                                           AdapterView.OnItemClickListener listener, int defChoice){
        // Single choice without setItemChecked: the adapter marks defChoice with a background
        // colour instead.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        IconListAdapter adapter = new IconListAdapter(context,
                android.R.layout.simple_list_item_1, items, ids, defChoice);
        listView.setAdapter(adapter);
        // listener here
        itemClickListener = listener;
        showList();
        return this;
    }

    @Override
    public DialogBuilder setListItems(DialogItems items,
                                      AdapterView.OnItemClickListener listener, int defChoice){
        // The titles become row texts and the extras become icon resource ids.
        return setItemsWithIcons(items.titles, items.extras, listener, defChoice);
    }

    @Override
    public DialogBuilder setItems(DialogItems items, AdapterView.OnItemClickListener listener, int defChoice){
        // Same as setListItems.
        return setListItems(items, listener, defChoice);
    }
    // ---------------------------------------------

    private View getDecorView(){
        Window window = getWindow();
        return window != null ? window.getDecorView() : null;
    }
    // ---------------------------------------------

    // -------------------------------------------------
    @Override
    public DialogBuilder showAt(int gravity){
        // Gravity is set before show, then showSized shows the dialog and sets its width.
        return setGravity(gravity).showSized();
    }
    // -------------------------------------------------

    @Override
    public DialogBuilder setMessage(int text){
        // Resolves the resource through the stored context, like setTitle(int).
        return setMessage(context.getResources().getText(text));
    }
    // -------------------------------------------------

    @Override
    public DialogBuilder centerMessage(){
        // Centres the text, multiplies line spacing by 1.2 and sets the size to 15 sp.
        contentText.setGravity(Gravity.CENTER);
        contentText.setLineSpacing(0F, 1.2F);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15F);
        return this;
    }
    // -------------------------------------------------

    @Override
    public DialogBuilder showSized(){
        // Shows first, then applies the default width share.
        return show().setDefaultWidth();
    }

    @Override
    public DialogBuilder setDefaultWidth(){
        // -1 makes setWidthShare use a 0.4 share.
        return setWidthShare(-1F);
    }

    @Override
    public Button getNegativeButton(){
        return negativeButton;
    }

    /**
     * Installs the shared layout runnable as updateRunnable, so onItemClick runs it after each
     * multi-choice toggle.
     */
    @Override
    public DialogBuilder requireCheckedItem(){
        // refresh ui if needed
        this.updateRunnable = getRefreshRunnable();
        return this;
    }

    @Override
    public Button getPositiveButton(){
        return positiveButton;
    }

    @Override
    public DialogBuilder show(){
        // No overlay window type; secondsToHide is -1.
        return showDialog(false, -1);
    }
    // -------------------------------------------------

    private Runnable getRefreshRunnable(){
        // Created once with this builder and shared by later calls.
        if (layoutRunnable == null){
            layoutRunnable = new DialogLayoutRunnable(this);
        }
        return layoutRunnable;
    }
    // -------------------------------------------------

    // classes & interfaces
    // -------------------------------------------------
    private class IconListAdapter extends ArrayAdapter<CharSequence> {

        /**
         * An unboxed copy of the icon ids; getView looks them up by position, so the list needs
         * one id per item.
         */
        private int[] iconResIds;

        private LayoutInflater inflater;
        private int selectedIndex;

        IconListAdapter(Context context, int res, List<CharSequence> items,
                        List<Integer> iconResId, int selected){
            super(context, res, items);
            this.inflater = LayoutInflater.from(context);
            final int size = iconResId.size();
            this.iconResIds = new int[size];
            for (int index = 0; index < size; index++){
                this.iconResIds[index] = iconResId.get(index);
            }
            // -1 highlights no row.
            this.selectedIndex = selected;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            CharSequence item = getItem(position);
            ViewHolder holder;
            // holder
            if (convertView == null){
                convertView = inflater.inflate(R.layout.list_item_icon, null);
                holder = new ViewHolder();
                holder.text = convertView.findViewById(R.id.text);
                holder.icon = convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            }
            else{
                holder = (ViewHolder) convertView.getTag();
            }
            holder.text.setText(item);
            holder.icon.setImageResource(iconResIds[position]);
            // Both branches set a colour because a recycled row keeps the background of its
            // previous position; 0 is fully transparent.
            convertView.setBackgroundColor(position == selectedIndex ? 2008488988 : 0);
            return convertView;
        }

        ////////////////////////////////////////////////////////
        private class ViewHolder {
            /**
             * Cached child views of one row, stored as the row's tag.
             */
            TextView text;
            ImageView icon;
        }
    }
}
