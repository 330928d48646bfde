/*
 * Implements the dock bar: a background view that slides vertically, a container of icon rows that
 * fades, and one connection dot per hardware module. Connection state lives in a static bit mask
 * shared by all instances. onHardwareConnect and onHardwareDisconnect update that mask, and a dock
 * inflated later restores its dots from it in onFinishInflate. onFinishInflate must run before the
 * other instance methods, since every view field is looked up there. Icon queries and selection
 * walk the rows in layout order. hide and show chain their two animations through small listener
 * classes and report to the caller's listener.
 */
package com.melrato.vitadock.ui.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.SettingsGeneral;

public class Dock extends FrameLayout implements ViewSwitcher.ViewFactory {

	/**
	 * Values of state; the constructor replaces the initial -1 with one of them, and hide, show
	 * and forceHidden update it.
	 */
	private static final int STATE_VISIBLE = 2;
	private static final int STATE_HIDDEN = 1;
	/**
	 * Each hardware id is a distinct single bit, so several can be held in currentHWConnected at
	 * once; for example gluco plus cardio is 0x002 | 0x008 = 0x00A. These are not the same numbers
	 * as DockIcon's TYPE_* ids.
	 */
	public static int HARDWARE_ICON_GLUCO = 0x002;
	public static int HARDWARE_ICON_THERMO = 0x010;
	public static int HARDWARE_ICON_CARDIO = 0x008;
	public static int HARDWARE_ICON_TARGET = 0x004;

	/**
	 * One-shot value: setLastClickedIcon stores it and getLastClickedIcon hands it out once, then
	 * resets it to -1. Being static, it is shared by all docks.
	 */
	private static int lastClickedIcon = -1;
	
	private LinearLayout mDockContainer;
	private View mDockBackground;
	private ImageSwitcher mHardwareGluco;
	private ImageSwitcher mHardwareCardio;
	private ImageSwitcher mHardwareTarget;
	private ImageSwitcher mHardwareThermo;

	private ViewGroup mContainerGluco;
	private ViewGroup mContainerThermo;
	private ViewGroup mContainerCardio;
	private ViewGroup mContainerTarget;
	private ViewGroup mContainerZoomControl;
	
	
	
	private int state = -1;

	/**
	 * Both animation phases of hide and show use the same 350 ms, so a full hide or show takes
	 * about 700 ms.
	 */
	final long DURATION_ALPHA = 350;
	final long DURATION_OFFSETY = DURATION_ALPHA;

	/**
	 * Kept for makeView, which builds the dots' image views with it.
	 */
	private final Context mCurrentContext;
	/**
	 * Keeps track of which hardware components are connected.
	 * Each component has its own bit (see the HARDWARE_ICON_* values);
	 * the bit is set iff the component is connected.
	 */
	private static int currentHWConnected = 0x0;
	
	
	public Dock(Context context, AttributeSet attrs) {
		this(context, attrs, true);
	}

	/**
	 * The two-argument constructor passes hidden = true, so isHidden reports true until show or
	 * forceHidden changes state. In landscape the whole dock starts GONE, which makes hide and
	 * show take their non-animated branch.
	 */
	public Dock(Context context, AttributeSet attrs, boolean hidden) {
		super(context, attrs);
		mCurrentContext = context;
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			this.setVisibility(View.GONE);
		}
		if (hidden)
		{
			state = STATE_HIDDEN;
		}
		else
		{
			state =  STATE_VISIBLE;
		}
	}

	/**
	 * Maps a single HARDWARE_ICON_* bit to its dot; any other value, including a mask with several
	 * bits set, returns null. The fields are only assigned in onFinishInflate.
	 */
	public ImageSwitcher getHardwareDot(int hardwareId)
	{
		if (hardwareId == Dock.HARDWARE_ICON_CARDIO)
		{
			return mHardwareCardio;
		}
		else if (hardwareId == Dock.HARDWARE_ICON_GLUCO)
		{
			return mHardwareGluco;
		}
		else if (hardwareId == Dock.HARDWARE_ICON_TARGET)
		{
			return mHardwareTarget;
		}
		else if (hardwareId == Dock.HARDWARE_ICON_THERMO)
		{
			return mHardwareThermo;
		}
		
		return null;
	}
	
	/**
	 * hardwareId must be exactly one HARDWARE_ICON_* value, because the dot is found through
	 * getHardwareDot. The bit is set before the dot changes, so isHardwareConnected already
	 * reports true. Example: with mask 0x002, connecting cardio gives 0x002 | 0x008 = 0x00A.
	 */
	public static void onHardwareConnect(int hardwareId, Dock instance)
	{
		currentHWConnected |= hardwareId;
		ImageSwitcher hwDot = instance.getHardwareDot(hardwareId);
		hwDot.setVisibility(View.VISIBLE);
		hwDot.setImageResource(R.drawable.dock_hardware_dot_plugged);
		instance.invalidate();
	}
	
	/**
	 * Clears only the given bit: with mask 0x00A, disconnecting cardio gives 0x00A & ~0x008 =
	 * 0x002. The dot gets the unplugged image and is then removed from layout with GONE.
	 */
	public static void onHardwareDisconnect(int hardwareId, Dock instance)
	{
		currentHWConnected &= ~hardwareId;
		ImageSwitcher hwDot = instance.getHardwareDot(hardwareId);
		hwDot.setImageResource(R.drawable.dock_hardware_dot_unplugged);
		hwDot.setVisibility(View.GONE);
	}
	
	/**
	 * Checks if component is connected, hwIdentifier must be predefined in this class
	 */
	public static boolean isHardwareConnected(int hwIdentifier)
	{
		// A mask with several bits returns true if any one of them is connected.
		return (currentHWConnected & hwIdentifier) != 0;
	}
	
	/**
	 * Read-and-reset: a second call without a setLastClickedIcon in between returns -1.
	 */
	public static int getLastClickedIcon() {
		int tmp = lastClickedIcon;
		lastClickedIcon = -1;
		return tmp;
	}

	public static void setLastClickedIcon(int value) {
		lastClickedIcon = value;
	}

	public boolean isHidden()
	{
		return state == STATE_HIDDEN;
	}
	
	/**
	 * Gives a dot switcher a 350 ms cross-fade, so each setImageResource fades the old image out
	 * and the new one in.
	 */
	private void initAnimations(ImageSwitcher view) {
		AlphaAnimation animIn = new AlphaAnimation(0.0f, 1.0f);
		animIn.setDuration(350);
		view.setInAnimation(animIn);

		AlphaAnimation animOut = new AlphaAnimation(1.0f, 0.0f);
		animOut.setDuration(350);
		view.setOutAnimation(animOut);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// All view fields are resolved here, so these ids must exist among the dock's inflated
		// children; the methods below use the fields directly.
		mDockContainer = (LinearLayout) findViewById(R.id.dock_icon_container);
		mDockBackground = findViewById(R.id.dock_background);

		mHardwareGluco = (ImageSwitcher) findViewById(R.id.dock_gluco_connection_dot);
		mHardwareCardio = (ImageSwitcher) findViewById(R.id.dock_cardio_connection_dot);
		mHardwareTarget = (ImageSwitcher) findViewById(R.id.dock_target_connection_dot);
		mHardwareThermo = (ImageSwitcher) findViewById(R.id.dock_thermo_connection_dot);
		
		mContainerGluco = (ViewGroup)findViewById(R.id.gluco_container);
		mContainerCardio = (ViewGroup)findViewById(R.id.cardio_container);
		mContainerTarget = (ViewGroup)findViewById(R.id.target_container);
		mContainerThermo = (ViewGroup)findViewById(R.id.thermo_container);
		mContainerZoomControl = (ViewGroup) findViewById(R.id.zoom_control_container);
		
		// The factory must be set before the setImageResource calls below, since ImageSwitcher
		// needs the two child views that makeView creates.
		mHardwareGluco.setFactory(this);
		mHardwareCardio.setFactory(this);
		mHardwareTarget.setFactory(this);
		mHardwareThermo.setFactory(this);

		initAnimations(mHardwareGluco);
		initAnimations(mHardwareCardio);
		initAnimations(mHardwareTarget);
		initAnimations(mHardwareThermo);

		// Restores each dot from the static mask, so a dock inflated after a connect event still
		// shows the plugged image; dots of unconnected hardware are then hidden with GONE.
		mHardwareGluco.setImageResource(isHardwareConnected(HARDWARE_ICON_GLUCO) ? R.drawable.dock_hardware_dot_plugged: R.drawable.dock_hardware_dot_unplugged );
		mHardwareCardio.setImageResource(isHardwareConnected(HARDWARE_ICON_CARDIO) ? R.drawable.dock_hardware_dot_plugged: R.drawable.dock_hardware_dot_unplugged );
		mHardwareTarget.setImageResource(isHardwareConnected(HARDWARE_ICON_TARGET) ? R.drawable.dock_hardware_dot_plugged: R.drawable.dock_hardware_dot_unplugged );
		mHardwareThermo.setImageResource(isHardwareConnected(HARDWARE_ICON_THERMO) ? R.drawable.dock_hardware_dot_plugged: R.drawable.dock_hardware_dot_unplugged );

		if (!isHardwareConnected(HARDWARE_ICON_GLUCO))
		{
			mHardwareGluco.setVisibility(View.GONE);
		}
		if (!isHardwareConnected(HARDWARE_ICON_CARDIO))
		{
			mHardwareCardio.setVisibility(View.GONE);
		}
		if (!isHardwareConnected(HARDWARE_ICON_TARGET))
		{
			mHardwareTarget.setVisibility(View.GONE);
		}
		if (!isHardwareConnected(HARDWARE_ICON_THERMO))
		{
			mHardwareThermo.setVisibility(View.GONE);
		}
		
		// Applied last, once every container field is assigned.
		updateModulesVisibility();
	}

	/**
	 * Shows each module's container only if its module is active in the general settings, and
	 * enables the zoom control only when at least two modules are active. Example: gluco and
	 * cardio active gives a count of 2 and an enabled zoom control, while thermo alone gives 1 and
	 * disables it. Settings are reread on every call.
	 */
	public void updateModulesVisibility()
	{
		SettingsGeneral generalSettings = SettingsManager.getInstance().getGeneralSettings();
		// module ids: 0 = gluco, 5 = thermo, 4 = cardio, 3 = target
		boolean moduleGlucoActive = generalSettings.isModuleActive(CommonConstants.TYPE_GLUCO);
		boolean moduleThermoActive = generalSettings.isModuleActive(CommonConstants.TYPE_THERMO);
		boolean moduleCardioActive = generalSettings.isModuleActive(CommonConstants.TYPE_CARDIO);
		boolean moduleTargetActive = generalSettings.isModuleActive(CommonConstants.TYPE_TARGET);
		
		mContainerGluco.setVisibility(moduleGlucoActive? View.VISIBLE : View.GONE);
		mContainerThermo.setVisibility(moduleThermoActive ? View.VISIBLE : View.GONE);
		mContainerCardio.setVisibility(moduleCardioActive ? View.VISIBLE : View.GONE);
		mContainerTarget.setVisibility(moduleTargetActive ? View.VISIBLE : View.GONE);
		
		int modulesActive = 0;
		if(moduleGlucoActive)
		{
			modulesActive++;
		}
		if(moduleTargetActive)
		{
			modulesActive++;
		}
		if (moduleCardioActive)
		{
			modulesActive++;
		}
		if (moduleThermoActive)
		{
			modulesActive++;
		}
		
		if (modulesActive < 2)
		{
			mContainerZoomControl.setEnabled(false);
		}
		else
		{
			mContainerZoomControl.setEnabled(true);
		}
		
	}
	
	/**
	 * Hides both views at once, with no animation and no listener, whatever the dock's own
	 * visibility.
	 */
	public void forceHidden()
	{
		mDockContainer.setVisibility(View.INVISIBLE);
		mDockBackground.setVisibility(View.INVISIBLE);
		state = STATE_HIDDEN;
	}

	/**
	 * Visits only DockIcons that are direct children of a LinearLayout that is itself a direct
	 * child of the icon container. Every matching inactive icon is activated and every other
	 * active icon deactivated. Icons already in the right state are left alone, so their image
	 * does not fade again. A type that no icon has simply deactivates all of them.
	 */
	public void setIconActive(int iconType) {

		for(int i=0; i < mDockContainer.getChildCount(); ++i) {

			if (mDockContainer.getChildAt(i) instanceof LinearLayout) 
			{
				LinearLayout currentDockLayout = (LinearLayout)mDockContainer.getChildAt(i);
				for(int j=0;j < currentDockLayout.getChildCount(); ++j) {
					if (currentDockLayout.getChildAt(j) instanceof DockIcon) {
						{
							DockIcon currentIcon = (DockIcon)currentDockLayout.getChildAt(j);

							if (currentIcon.getType() == iconType && currentIcon.getState() == DockIcon.STATE_INACTIVE)
								currentIcon.activate();
							else if (currentIcon.getType() != iconType && currentIcon.getState() == DockIcon.STATE_ACTIVE)
								currentIcon.deactivate();
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the type of the first active icon in row-then-column order, or -1 if none is active.
	 * The inner break only ends the row loop; the check on ret ends the outer one. -1 cannot be
	 * confused with a real type, because DockIcon rejects any type outside its constants.
	 */
	public int getIconActive() {

		int ret = -1;

		for(int i=0; i < mDockContainer.getChildCount(); ++i) {

			if (mDockContainer.getChildAt(i) instanceof LinearLayout) 
			{
				LinearLayout currentDockLayout = (LinearLayout)mDockContainer.getChildAt(i);
				for(int j=0;j < currentDockLayout.getChildCount(); ++j) 
				{
					if (currentDockLayout.getChildAt(j) instanceof DockIcon) 
					{
						DockIcon currentIcon = (DockIcon)currentDockLayout.getChildAt(j);
						if (currentIcon.getState() == DockIcon.STATE_ACTIVE)
						{
							ret = currentIcon.getType();
							break;
						}
					}
				}
			}
			if (ret != -1)
			{
				break;
			}
		}

		return ret;
	}

	/**
	 * Only the first icon of the given type is checked: it counts as reachable when both it and
	 * its row are enabled and VISIBLE. The dock's own visibility is not part of the test. Returns
	 * false when no icon has that type.
	 */
	public boolean isIconReachable(int iconType) {

		boolean ret = false;
		boolean finished = false;

		for(int i=0; i < mDockContainer.getChildCount(); ++i) {

			if (mDockContainer.getChildAt(i) instanceof LinearLayout) 
			{
				LinearLayout currentDockLayout = (LinearLayout)mDockContainer.getChildAt(i);
				for(int j=0;j < currentDockLayout.getChildCount(); ++j) 
				{
					if (currentDockLayout.getChildAt(j) instanceof DockIcon) 
					{
						DockIcon currentIcon = (DockIcon)currentDockLayout.getChildAt(j);
						if (currentIcon.getType() == iconType)
						{
							ret = currentDockLayout.isEnabled() && currentDockLayout.getVisibility() == View.VISIBLE && 
									currentIcon.isEnabled() && currentIcon.getVisibility() == View.VISIBLE;
							finished = true;
							break;
						}
					}
				}
			}
			if (finished)
			{
				break;
			}
		}

		return ret;
	}
	
	/**
	 * Returns the type of the first icon, in the same traversal order, that passes the
	 * enabled-and-VISIBLE test of isIconReachable, or -1 if none does.
	 */
	public int getFirstReachableIconType() {

		int ret = -1;
		boolean finished = false;

		for(int i=0; i < mDockContainer.getChildCount(); ++i) {

			if (mDockContainer.getChildAt(i) instanceof LinearLayout) 
			{
				LinearLayout currentDockLayout = (LinearLayout)mDockContainer.getChildAt(i);
				for(int j=0;j < currentDockLayout.getChildCount(); ++j) 
				{
					if (currentDockLayout.getChildAt(j) instanceof DockIcon) 
					{
						DockIcon currentIcon = (DockIcon)currentDockLayout.getChildAt(j);
						if (currentDockLayout.isEnabled() && currentDockLayout.getVisibility() == View.VISIBLE && 
									currentIcon.isEnabled() && currentIcon.getVisibility() == View.VISIBLE)
						{  
							ret = currentIcon.getType();
							finished = true;
							break;
						}
					}
				}
			}
			if (finished)
			{
				break;
			}
		}

		return ret;
	}
	
	
	
	
	/**
	 * Makes the clicked icon the only active one.
	 */
	public void iconClicked(DockIcon icon) {
		setIconActive(icon.getType());
	}

	/**
	 * Fade for the icon container, accelerating: alpha 1 to 0 when hiding, 0 to 1 when showing.
	 */
	private Animation getDockIconsAnimation(boolean hiding, long duration) {

		float from = hiding ? 1.0f : 0.0f;
		float to = !hiding ? 1.0f : 0.0f;

		AlphaAnimation anim = new AlphaAnimation(from, to);
		anim.setInterpolator(new AccelerateInterpolator());
		anim.setDuration(duration);

		return anim;
	}

	/**
	 * Vertical slide for the background, in fractions of its own height. Hiding moves it from 0 to
	 * 0.45, down by 45% of its height; showing moves it from 0.45 back to 0.
	 */
	private Animation getDockBarAnimation(boolean hiding, long duration) {

		float from = hiding ? 0.0f : 0.45f;
		float to = !hiding ? 0.0f : 0.45f;

		TranslateAnimation s = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF,
				0.0f,
				Animation.RELATIVE_TO_SELF,
				0.0f,
				Animation.RELATIVE_TO_SELF,
				from,
				Animation.RELATIVE_TO_SELF,
				to
				);
		s.setInterpolator(new AccelerateInterpolator());
		s.setDuration(duration);
		return s;
	}

	/**
	 * With the dock VISIBLE, hiding runs in two steps: the icons fade, then the background slides.
	 * The caller's listener is attached to the slide, so its start and end mark the second step,
	 * not the first. Otherwise both views are hidden at once, and the listener, if any, gets start
	 * and end synchronously with a null animation.
	 */
	public void hide(Animation.AnimationListener listener) {

		if (this.getVisibility() == View.VISIBLE) {

			Animation animIns = getDockIconsAnimation(true, DURATION_ALPHA);
			Animation animDeck = getDockBarAnimation(true, DURATION_OFFSETY);
			animDeck.setAnimationListener(new AnimationListenerHolder(listener){

				@Override
				public void onAnimationEnd(Animation animation) {
					super.onAnimationEnd(animation);
					// These animations do not keep their end state, so the view is set INVISIBLE
					// to stay hidden once the slide ends.
					mDockBackground.setVisibility(View.INVISIBLE);
				}
			}
					);

			// fade out the icons first, then slide the bar away
			animIns.setAnimationListener(new AnimationSequencer(
					mDockBackground,
					animDeck){

						@Override
						public void onAnimationEnd(Animation animation) {
							// super starts the slide on the background before the icon container
							// is made INVISIBLE; state becomes HIDDEN here, before the slide
							// finishes.
							super.onAnimationEnd(animation);
							mDockContainer.setVisibility(View.INVISIBLE);
							state = STATE_HIDDEN;
						}

					});

			mDockContainer.startAnimation(animIns);
		}
		else
		{
			mDockContainer.setVisibility(View.INVISIBLE);
			mDockBackground.setVisibility(View.INVISIBLE);	
			state = STATE_HIDDEN;
			if (listener != null)
			{
				listener.onAnimationStart(null);
				listener.onAnimationEnd(null);
			}
		}
	}

	/**
	 * Mirror of hide in reverse order: the background is made VISIBLE and slides up, then the
	 * icons fade in. Here the caller's listener sits on the icon fade, so it also reports the
	 * second step. When the dock is not VISIBLE, both views show at once and the listener gets
	 * start and end with null.
	 */
	public void show(Animation.AnimationListener listener) {

		if (this.getVisibility() == View.VISIBLE) {

			Animation animIns = getDockIconsAnimation(false, DURATION_ALPHA);
			Animation animDeck = getDockBarAnimation(false, DURATION_OFFSETY);

			animIns.setAnimationListener(listener);

			// slide the bar in first, then fade in the icons
			animDeck.setAnimationListener(new AnimationSequencer(
					mDockContainer,
					animIns){

						@Override
						public void onAnimationEnd(Animation animation) {
							// The container must be VISIBLE before super starts its fade, or the
							// fade-in would not be drawn.
							mDockContainer.setVisibility(View.VISIBLE);
							super.onAnimationEnd(animation);
							state = STATE_VISIBLE;
						}

					});
			mDockBackground.setVisibility(View.VISIBLE);
			mDockBackground.startAnimation(animDeck);
		}
		else
		{
			mDockContainer.setVisibility(View.VISIBLE);
			mDockBackground.setVisibility(View.VISIBLE);
			state = STATE_VISIBLE;
			if (listener != null)
			{
				listener.onAnimationStart(null);
				listener.onAnimationEnd(null);
			}
		}
	}

	/**
	 * Builds each of the two image views a dot switcher cycles between: transparent background,
	 * image fitted and centered, filling the switcher. It uses mCurrentContext, which the
	 * constructor sets before onFinishInflate installs this factory.
	 */
	@Override
	public View makeView() {
		ImageView i = new ImageView(mCurrentContext);
		i.setBackgroundColor(0x00000000);
		i.setScaleType(ImageView.ScaleType.FIT_CENTER);
		i.setLayoutParams(new ImageSwitcher.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		return i;
	}

	/**
	 * When the animation it watches ends, starts the next animation on the given view, chaining
	 * two steps; a null argument makes the end a no-op. The subclasses in hide and show call super
	 * and then do their own end work.
	 */
	private static class AnimationSequencer implements Animation.AnimationListener {

		Animation mAnimationToRun;
		View mAnimationTarget;

		public AnimationSequencer(View aAnimationTarget, Animation aAnimationToRunAtTheEndOfThisAnimation ) {
			mAnimationToRun = aAnimationToRunAtTheEndOfThisAnimation;
			mAnimationTarget = aAnimationTarget;
		}

		@Override
		public void onAnimationEnd(Animation animation) {

			if (mAnimationTarget != null && mAnimationToRun != null) {
				mAnimationTarget.startAnimation(mAnimationToRun);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	/**
	 * Passes every callback on to the wrapped listener and tolerates a null one, so hide can add
	 * its own end work in a subclass while still notifying the caller.
	 */
	private static class AnimationListenerHolder implements Animation.AnimationListener {

		Animation.AnimationListener mOriginalListener;

		public AnimationListenerHolder(Animation.AnimationListener aOriginalListener) {
			mOriginalListener = aOriginalListener;
		}

		@Override
		public void onAnimationEnd(Animation animation) {

			if (mOriginalListener!= null)
			{
				mOriginalListener.onAnimationEnd(animation);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			if (mOriginalListener!= null)
			{
				mOriginalListener.onAnimationRepeat(animation);
			}
		}

		@Override
		public void onAnimationStart(Animation animation) {
			if (mOriginalListener!= null)
			{
				mOriginalListener.onAnimationStart(animation);
			}
		}
	}

	/**
	 * True only when the last updateModulesVisibility found at least two active modules.
	 */
	public boolean isZoomingActive()
	{
		return mContainerZoomControl.isEnabled();
	}
}
