/*
 * Builds a full-screen color picker dialog entirely in code: a top bar with a title and done
 * button sits above a panel holding a palette grid, a previous/selected swatch, an HSB picker, a
 * history row, a default-color swatch, an edit switch and a reset button. onCreateDialog creates
 * the views, setViewSize derives their pixel sizes from the display, and
 * setConstraintSetToMainView writes a portrait or landscape layout into the shared mainViewSet;
 * onConfigurationChanged repeats those last two steps. Every color source (picker, palette tap,
 * history tap, previous swatch) writes into colorView.selectedColorView, and isHistoryTarget
 * records whether the picker produced the current color. On dismissal the palette and history are
 * persisted through AppSettings and the outward listener receives the final color.
 */
package jp.ralvovik.v2.ui.dialogs

import android.app.Dialog
import android.app.DialogFragment
import android.app.FragmentManager
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.CompoundButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import app.settings.AppSettings

import jp.co.okasan_online.activefx.R
import jp.ralvovik.app.MainActivity
import jp.ralvovik.ui.SwitchButton
import jp.ralvovik.v2.ui.design_setting.DispatchingClickListener

import org.json.JSONArray

/**
 * Acts as its own tap listener for the palette grid and as the HSB picker's change listener, so
 * every input source ends up calling back into this fragment.
 */
class ColorPickerDialogFragment : DialogFragment(), AbstractPaletteCollectionView.OnTapListener, HSBPickerView.OnColorChangedListener {

    /**
     * Outward callback for whoever opened the dialog, separate from
     * HSBPickerView.OnColorChangedListener, which this class implements itself; it is invoked only
     * from onDismiss, with the color selected at that moment.
     */
    interface OnColorChangedListener {
        fun onColorChanged(color: Int)
    }

    /**
     * Eight colors written to settings by onCreateDialog whenever the stored palette is empty;
     * internal, so other code in the module can also read them.
     */
    internal val defaultPaletteColors: ArrayList<Int> = arrayListOf(Color.parseColor("#FFFFFF"), Color.parseColor("#E60012"), Color.parseColor("#FFF100"), Color.parseColor("#009944"), Color.parseColor("#000000"), Color.parseColor("#00A0E9"), Color.parseColor("#1D2088"), Color.parseColor("#E4007F"))

    /**
     * One ConstraintSet reused for every layout pass: it is cloned from mainView once in
     * onCreateDialog and rewritten on each rotation. Each orientation branch therefore sets or
     * clears every side of every view, so no constraint from the other orientation survives.
     */
    private val mainViewSet = ConstraintSet()
    /**
     * True only after the HSB picker changed the selection outside of palette editing; every other
     * way of selecting a color, and every edit-switch toggle, sets it back to false. onDismiss
     * uses it to decide whether the final color enters the history.
     */
    private var isHistoryTarget: Boolean = false
    private lateinit var constraintLayout: ConstraintLayout
    /**
     * Assigned in onCreateDialog; onConfigurationChanged and dispatchThirdClick read it, so
     * neither may run before the dialog has been created.
     */
    lateinit var mainActivity: MainActivity
    private lateinit var mainView: ConstraintLayout
    internal lateinit var paletteCollectionView: PaletteCollectionView
    private lateinit var colorView: ColorView
    private lateinit var hsbPickerView: HSBPickerView
    private lateinit var paletteHistoryLabel: TextView
    private lateinit var paletteHistoryCollectionView: PaletteHistoryCollectionView
    private lateinit var defaultPaletteLabel: TextView
    private lateinit var defaultPaletteView: PaletteView
    private lateinit var paletteEditLabel: TextView
    private lateinit var paletteResetButton: Button
    private lateinit var paletteEditSwitch: SwitchButton
    private lateinit var appSettings: AppSettings
    private var listener: OnColorChangedListener? = null
    /**
     * Display density from DisplayMetrics, used to turn dp values into pixels; for example, 10 dp
     * of spacing at density 3 becomes 30 px.
     */
    private var density: Float = 0.toFloat()
    /**
     * Gap between views in pixels, set to 10 dp in onCreateDialog and used both as the mainView
     * padding and as the constraint margin.
     */
    private var spacing: Float = 0.toFloat()
    /**
     * Status bar and top bar heights are fixed dp guesses that setViewSize subtracts from the
     * screen height when sizing the HSB picker.
     */
    private var statusBarHeight: Float = 0.toFloat()
    private var topBarHeight: Float = 0.toFloat()
    private var paletteEditButtonHeight: Float = 0.toFloat()
    private var paletteResetButtonHeight: Float = 0.toFloat()
    /**
     * The fields from here down are recomputed by setViewSize on creation and on every
     * configuration change.
     */
    private var colorViewWidth: Float = 0.toFloat()
    private var colorPaletteViewWidth: Float = 0.toFloat()
    private var hsbPickerViewHeight: Float = 0.toFloat()
    private var colorViewHeight: Float = 0.toFloat()
    private var colorPaletteViewHeight: Float = 0.toFloat()

    /**
     * The history entry is added before the two saves, so the persisted history already contains
     * the new color. Both the palette and the history are written on every dismissal, even when
     * nothing changed.
     */
    override fun onDismiss(di: DialogInterface) {
        super.onDismiss(di)
        if (isHistoryTarget) {
            // A picker-chosen color that still equals the color the dialog opened with is not
            // added to the history.
            if (!colorView.isSameColor) {
                paletteHistoryCollectionView.addColor(colorView.selectedColorView.color)
            }
        }
        appSettings.saveColorPalette(paletteCollectionView.colors)
        // History is stored as a JSON array under the "color_history" key, whereas the palette
        // goes through the dedicated saveColorPalette call.
        appSettings.putValue(JSONArray(paletteHistoryCollectionView.colors), "color_history")
        // The listener is notified even when the user changed nothing, in which case it receives
        // the original color.
        if (listener != null) {
            listener!!.onColorChanged(colorView.selectedColorView.color)
        }
    }

    /**
     * Keeps the swatch and the picker in step, so later picker drags start from the chosen color.
     * It also clears isHistoryTarget, so colors taken from the palette, the history or the
     * previous swatch are never re-added to the history on dismissal.
     */
    internal fun changeSelectedColor(color: Int) {
        colorView.selectedColorView.color = color
        hsbPickerView.setColor(color)
        isHistoryTarget = false
    }

    /**
     * Restores the color the dialog was opened with, since onCreateDialog gives previousColorView
     * the selected_color argument.
     */
    private fun onTapPreviousColorView() {
        changeSelectedColor(colorView.previousColorView.color)
        isHistoryTarget = false
    }

    /**
     * Both branches position views relative to each other by id; target id 0 is
     * ConstraintSet.PARENT_ID, meaning mainView itself. Portrait stacks the views from the bottom
     * up: reset button at the bottom, edit switch above it, the history/default row above that,
     * and the picker filling the space below the top row. Landscape puts the picker on the left,
     * below the palette grid, and a column on the right running from colorView down through
     * history, default swatch and edit switch to the reset button.
     */
    private fun setConstraintSetToMainView() {
        val resources = resources
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // A width of 0 is match-constraint, so the palette grid stretches from the left edge
            // to colorView's left side, minus spacing.
            mainViewSet.constrainWidth(paletteCollectionView.id, 0)
            mainViewSet.constrainHeight(paletteCollectionView.id, colorViewHeight.toInt())
            mainViewSet.connect(paletteCollectionView.id, ConstraintSet.LEFT, 0, ConstraintSet.LEFT, 0)
            mainViewSet.connect(paletteCollectionView.id, ConstraintSet.TOP, 0, ConstraintSet.TOP, 0)
            mainViewSet.connect(paletteCollectionView.id, ConstraintSet.RIGHT, colorView.id, ConstraintSet.LEFT, spacing.toInt())
            mainViewSet.clear(paletteCollectionView.id, ConstraintSet.BOTTOM)
            mainViewSet.constrainWidth(colorView.id, colorViewWidth.toInt())
            mainViewSet.constrainHeight(colorView.id, colorViewHeight.toInt())
            mainViewSet.clear(colorView.id, ConstraintSet.LEFT)
            mainViewSet.connect(colorView.id, ConstraintSet.TOP, 0, ConstraintSet.TOP, 0)
            mainViewSet.connect(colorView.id, ConstraintSet.RIGHT, 0, ConstraintSet.RIGHT, 0)
            mainViewSet.clear(colorView.id, ConstraintSet.BOTTOM)
            // Full width; the picker's height comes from setViewSize, while its top is tied to
            // colorView and its bottom to the default swatch row.
            mainViewSet.constrainWidth(hsbPickerView.id, ConstraintLayout.LayoutParams.MATCH_PARENT)
            mainViewSet.constrainHeight(hsbPickerView.id, hsbPickerViewHeight.toInt())
            mainViewSet.clear(hsbPickerView.id, ConstraintSet.LEFT)
            mainViewSet.connect(hsbPickerView.id, ConstraintSet.TOP, colorView.id, ConstraintSet.BOTTOM, spacing.toInt())
            mainViewSet.clear(hsbPickerView.id, ConstraintSet.RIGHT)
            mainViewSet.connect(hsbPickerView.id, ConstraintSet.BOTTOM, defaultPaletteView.id, ConstraintSet.TOP, spacing.toInt())
            mainViewSet.constrainWidth(paletteHistoryLabel.id, ConstraintSet.WRAP_CONTENT)
            mainViewSet.constrainHeight(paletteHistoryLabel.id, ConstraintSet.WRAP_CONTENT)
            mainViewSet.connect(paletteHistoryLabel.id, ConstraintSet.LEFT, 0, ConstraintSet.LEFT, 0)
            // The history label is centered vertically on the default label, and the history row
            // below is aligned to the default swatch, so all four share one horizontal row.
            mainViewSet.connect(paletteHistoryLabel.id, ConstraintSet.TOP, defaultPaletteLabel.id, ConstraintSet.TOP, 0)
            mainViewSet.clear(paletteHistoryLabel.id, ConstraintSet.RIGHT)
            mainViewSet.connect(paletteHistoryLabel.id, ConstraintSet.BOTTOM, defaultPaletteLabel.id, ConstraintSet.BOTTOM, 0)
            mainViewSet.constrainWidth(paletteHistoryCollectionView.id, ConstraintSet.WRAP_CONTENT)
            mainViewSet.constrainHeight(paletteHistoryCollectionView.id, ConstraintSet.WRAP_CONTENT)
            mainViewSet.connect(paletteHistoryCollectionView.id, ConstraintSet.LEFT, paletteHistoryLabel.id, ConstraintSet.RIGHT, (spacing / 2f).toInt())
            mainViewSet.connect(paletteHistoryCollectionView.id, ConstraintSet.TOP, defaultPaletteView.id, ConstraintSet.TOP, 0)
            mainViewSet.clear(paletteHistoryCollectionView.id, ConstraintSet.RIGHT)
            mainViewSet.connect(paletteHistoryCollectionView.id, ConstraintSet.BOTTOM, defaultPaletteView.id, ConstraintSet.BOTTOM, 0)
            mainViewSet.constrainWidth(defaultPaletteLabel.id, ConstraintSet.WRAP_CONTENT)
            mainViewSet.constrainHeight(defaultPaletteLabel.id, ConstraintSet.WRAP_CONTENT)
            mainViewSet.clear(defaultPaletteLabel.id, ConstraintSet.LEFT)
            mainViewSet.connect(defaultPaletteLabel.id, ConstraintSet.TOP, defaultPaletteView.id, ConstraintSet.TOP, 0)
            mainViewSet.connect(defaultPaletteLabel.id, ConstraintSet.RIGHT, defaultPaletteView.id, ConstraintSet.LEFT, (spacing / 2f).toInt())
            mainViewSet.connect(defaultPaletteLabel.id, ConstraintSet.BOTTOM, defaultPaletteView.id, ConstraintSet.BOTTOM, 0)
            // The default swatch is sized exactly like one palette item, using the values
            // setViewSize pushed into paletteCollectionView.
            mainViewSet.constrainWidth(defaultPaletteView.id, paletteCollectionView.itemWidth)
            mainViewSet.constrainHeight(defaultPaletteView.id, paletteCollectionView.itemHeight)
            mainViewSet.clear(defaultPaletteView.id, ConstraintSet.LEFT)
            mainViewSet.clear(defaultPaletteView.id, ConstraintSet.TOP)
            mainViewSet.connect(defaultPaletteView.id, ConstraintSet.RIGHT, 0, ConstraintSet.RIGHT, 0)
            // Ties the default swatch row to the edit switch, which in turn is tied to the reset
            // button pinned to the bottom, forming the bottom-up chain.
            mainViewSet.connect(defaultPaletteView.id, ConstraintSet.BOTTOM, paletteEditSwitch.id, ConstraintSet.TOP, spacing.toInt())
            mainViewSet.constrainWidth(paletteEditLabel.id, ConstraintSet.WRAP_CONTENT)
            mainViewSet.constrainHeight(paletteEditLabel.id, ConstraintSet.WRAP_CONTENT)
            mainViewSet.connect(paletteEditLabel.id, ConstraintSet.LEFT, 0, ConstraintSet.LEFT, 0)
            mainViewSet.connect(paletteEditLabel.id, ConstraintSet.TOP, paletteEditSwitch.id, ConstraintSet.TOP, 0)
            mainViewSet.clear(paletteEditLabel.id, ConstraintSet.RIGHT)
            mainViewSet.connect(paletteEditLabel.id, ConstraintSet.BOTTOM, paletteEditSwitch.id, ConstraintSet.BOTTOM, 0)
            mainViewSet.constrainWidth(paletteEditSwitch.id, ConstraintSet.WRAP_CONTENT)
            mainViewSet.constrainHeight(paletteEditSwitch.id, paletteEditButtonHeight.toInt())
            mainViewSet.connect(paletteEditSwitch.id, ConstraintSet.LEFT, paletteEditLabel.id, ConstraintSet.RIGHT, spacing.toInt())
            mainViewSet.clear(paletteEditSwitch.id, ConstraintSet.TOP)
            mainViewSet.clear(paletteEditSwitch.id, ConstraintSet.RIGHT)
            mainViewSet.connect(paletteEditSwitch.id, ConstraintSet.BOTTOM, paletteResetButton.id, ConstraintSet.TOP, spacing.toInt())
            mainViewSet.constrainWidth(paletteResetButton.id, ConstraintLayout.LayoutParams.MATCH_PARENT)
            mainViewSet.constrainHeight(paletteResetButton.id, paletteResetButtonHeight.toInt())
            mainViewSet.clear(paletteResetButton.id, ConstraintSet.LEFT)
            mainViewSet.clear(paletteResetButton.id, ConstraintSet.TOP)
            mainViewSet.clear(paletteResetButton.id, ConstraintSet.RIGHT)
            mainViewSet.connect(paletteResetButton.id, ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM, 0)
        } else {
            // In landscape the grid has both dimensions at 0, so it fills the space from the
            // top-left corner to colorView's left and bottom edges.
            mainViewSet.constrainWidth(paletteCollectionView.id, 0)
            mainViewSet.constrainHeight(paletteCollectionView.id, 0)
            mainViewSet.connect(paletteCollectionView.id, ConstraintSet.LEFT, 0, ConstraintSet.LEFT, 0)
            mainViewSet.connect(paletteCollectionView.id, ConstraintSet.TOP, 0, ConstraintSet.TOP, 0)
            mainViewSet.connect(paletteCollectionView.id, ConstraintSet.RIGHT, colorView.id, ConstraintSet.LEFT, spacing.toInt())
            mainViewSet.connect(paletteCollectionView.id, ConstraintSet.BOTTOM, colorView.id, ConstraintSet.BOTTOM, 0)
            mainViewSet.constrainWidth(colorView.id, colorViewWidth.toInt())
            mainViewSet.constrainHeight(colorView.id, colorViewHeight.toInt())
            mainViewSet.clear(colorView.id, ConstraintSet.LEFT)
            mainViewSet.connect(colorView.id, ConstraintSet.TOP, 0, ConstraintSet.TOP, 0)
            mainViewSet.connect(colorView.id, ConstraintSet.RIGHT, 0, ConstraintSet.RIGHT, 0)
            mainViewSet.clear(colorView.id, ConstraintSet.BOTTOM)
            // The picker spans from the left edge to the history label and from below the palette
            // grid to the bottom of mainView.
            mainViewSet.constrainWidth(hsbPickerView.id, 0)
            mainViewSet.constrainHeight(hsbPickerView.id, hsbPickerViewHeight.toInt())
            mainViewSet.connect(hsbPickerView.id, ConstraintSet.LEFT, 0, ConstraintSet.LEFT, 0)
            mainViewSet.connect(hsbPickerView.id, ConstraintSet.TOP, paletteCollectionView.id, ConstraintSet.BOTTOM, spacing.toInt())
            mainViewSet.connect(hsbPickerView.id, ConstraintSet.RIGHT, paletteHistoryLabel.id, ConstraintSet.LEFT, spacing.toInt())
            mainViewSet.connect(hsbPickerView.id, ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM, 0)
            mainViewSet.constrainWidth(paletteHistoryLabel.id, ConstraintSet.WRAP_CONTENT)
            mainViewSet.constrainHeight(paletteHistoryLabel.id, ConstraintSet.WRAP_CONTENT)
            mainViewSet.clear(paletteHistoryLabel.id, ConstraintSet.LEFT)
            mainViewSet.connect(paletteHistoryLabel.id, ConstraintSet.TOP, paletteHistoryCollectionView.id, ConstraintSet.TOP, 0)
            // Fixed 30 dp gap between the history label and its row; the other gaps use spacing.
            mainViewSet.connect(paletteHistoryLabel.id, ConstraintSet.RIGHT, paletteHistoryCollectionView.id, ConstraintSet.LEFT, (30 * density).toInt())
            mainViewSet.connect(paletteHistoryLabel.id, ConstraintSet.BOTTOM, paletteHistoryCollectionView.id, ConstraintSet.BOTTOM, 0)
            mainViewSet.constrainWidth(paletteHistoryCollectionView.id, ConstraintSet.WRAP_CONTENT)
            mainViewSet.constrainHeight(paletteHistoryCollectionView.id, ConstraintSet.WRAP_CONTENT)
            mainViewSet.clear(paletteHistoryCollectionView.id, ConstraintSet.LEFT)
            mainViewSet.connect(paletteHistoryCollectionView.id, ConstraintSet.TOP, colorView.id, ConstraintSet.BOTTOM, spacing.toInt())
            mainViewSet.connect(paletteHistoryCollectionView.id, ConstraintSet.RIGHT, 0, ConstraintSet.RIGHT, 0)
            mainViewSet.clear(paletteHistoryCollectionView.id, ConstraintSet.BOTTOM)
            mainViewSet.constrainWidth(defaultPaletteLabel.id, ConstraintSet.WRAP_CONTENT)
            mainViewSet.constrainHeight(defaultPaletteLabel.id, ConstraintSet.WRAP_CONTENT)
            mainViewSet.connect(defaultPaletteLabel.id, ConstraintSet.LEFT, paletteHistoryLabel.id, ConstraintSet.LEFT, 0)
            mainViewSet.connect(defaultPaletteLabel.id, ConstraintSet.TOP, defaultPaletteView.id, ConstraintSet.TOP, 0)
            mainViewSet.clear(defaultPaletteLabel.id, ConstraintSet.RIGHT)
            mainViewSet.connect(defaultPaletteLabel.id, ConstraintSet.BOTTOM, defaultPaletteView.id, ConstraintSet.BOTTOM, 0)
            mainViewSet.constrainWidth(defaultPaletteView.id, paletteCollectionView.itemWidth)
            mainViewSet.constrainHeight(defaultPaletteView.id, paletteCollectionView.itemHeight)
            mainViewSet.connect(defaultPaletteView.id, ConstraintSet.LEFT, paletteHistoryCollectionView.id, ConstraintSet.LEFT, 0)
            mainViewSet.connect(defaultPaletteView.id, ConstraintSet.TOP, paletteHistoryCollectionView.id, ConstraintSet.BOTTOM, spacing.toInt())
            mainViewSet.clear(defaultPaletteView.id, ConstraintSet.RIGHT)
            mainViewSet.clear(defaultPaletteView.id, ConstraintSet.BOTTOM)
            mainViewSet.constrainWidth(paletteEditLabel.id, ConstraintSet.WRAP_CONTENT)
            mainViewSet.constrainHeight(paletteEditLabel.id, ConstraintSet.WRAP_CONTENT)
            mainViewSet.connect(paletteEditLabel.id, ConstraintSet.LEFT, defaultPaletteLabel.id, ConstraintSet.LEFT, 0)
            mainViewSet.connect(paletteEditLabel.id, ConstraintSet.TOP, paletteEditSwitch.id, ConstraintSet.TOP, 0)
            mainViewSet.clear(paletteEditLabel.id, ConstraintSet.RIGHT)
            mainViewSet.connect(paletteEditLabel.id, ConstraintSet.BOTTOM, paletteEditSwitch.id, ConstraintSet.BOTTOM, 0)
            mainViewSet.constrainWidth(paletteEditSwitch.id, ConstraintSet.WRAP_CONTENT)
            mainViewSet.constrainHeight(paletteEditSwitch.id, paletteEditButtonHeight.toInt())
            mainViewSet.connect(paletteEditSwitch.id, ConstraintSet.LEFT, paletteEditLabel.id, ConstraintSet.RIGHT, spacing.toInt())
            mainViewSet.connect(paletteEditSwitch.id, ConstraintSet.TOP, defaultPaletteView.id, ConstraintSet.BOTTOM, spacing.toInt())
            mainViewSet.clear(paletteEditSwitch.id, ConstraintSet.RIGHT)
            mainViewSet.clear(paletteEditSwitch.id, ConstraintSet.BOTTOM)
            // Width 0 lets the reset button span from the labels' left edge to the right edge of
            // mainView.
            mainViewSet.constrainWidth(paletteResetButton.id, 0)
            mainViewSet.constrainHeight(paletteResetButton.id, paletteResetButtonHeight.toInt())
            mainViewSet.connect(paletteResetButton.id, ConstraintSet.LEFT, defaultPaletteLabel.id, ConstraintSet.LEFT, 0)
            mainViewSet.clear(paletteResetButton.id, ConstraintSet.TOP)
            mainViewSet.connect(paletteResetButton.id, ConstraintSet.RIGHT, 0, ConstraintSet.RIGHT, 0)
            mainViewSet.connect(paletteResetButton.id, ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM, 0)
        }
        // ConstraintSet also stores visibility, and applyTo applies it. Copying the live value
        // keeps a rotation in edit mode from restoring the INVISIBLE state captured when the set
        // was cloned.
        mainViewSet.setVisibility(paletteResetButton.id, paletteResetButton.visibility)
    }

    /**
     * Must run after the views exist and after density, spacing and the fixed heights are set,
     * because it reads those values and writes item sizes into both collection views. Example in
     * portrait at 1080x1920, density 3: colorViewWidth 360, colorViewHeight 225, item height
     * (225-15)/2 = 105, picker height 1920-72-120-225-105-90-90-180 = 1038.
     */
    private fun setViewSize(metrics: DisplayMetrics) {
        val width = metrics.widthPixels
        val height = metrics.heightPixels
        // Number of items that share the width left of colorView; the gaps between them are 5 dp
        // each.
        val screenNum: Int
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            colorViewWidth = width.toFloat() / 3
            colorViewHeight = 75 * density
            screenNum = 4
            // Half of colorViewHeight less 5 dp, so two item rows with one gap stack to exactly
            // the swatch height.
            colorPaletteViewHeight = (colorViewHeight - 5 * density) / 2
            hsbPickerViewHeight = height - statusBarHeight - topBarHeight - colorViewHeight - colorPaletteViewHeight - paletteEditButtonHeight - paletteResetButtonHeight - spacing * 6
        } else {
            colorViewWidth = width.toFloat() / 5
            colorViewHeight = 40 * density
            screenNum = 8
            colorPaletteViewHeight = colorViewHeight
            // Landscape only subtracts the bars, colorView and three spacings, because the picker
            // sits on the left column and ends at mainView's bottom.
            hsbPickerViewHeight = height - statusBarHeight - topBarHeight - colorViewHeight - spacing * 3
        }
        // Width left after colorView, three spacings and the gaps between items, split evenly.
        // Portrait example above: (1080-360-90-3*15)/4 = 146.25, truncated to 146 px. Landscape at
        // 1920x1080, density 3: (1920-384-90-7*15)/8 = 167.6, truncated to 167.
        colorPaletteViewWidth = (width - colorViewWidth - spacing * 3 - (screenNum - 1).toFloat() * 5 * density) / screenNum
        paletteCollectionView.itemWidth = colorPaletteViewWidth.toInt()
        paletteCollectionView.itemHeight = colorPaletteViewHeight.toInt()
        paletteHistoryCollectionView.itemWidth = paletteCollectionView.itemWidth
        paletteHistoryCollectionView.itemHeight = paletteCollectionView.itemHeight
    }

    /**
     * Called while the HSB picker is dragged. In edit mode with a palette cell selected, the new
     * color is also written into that cell, and isHistoryTarget is left as it was. In every other
     * case the color is marked for the history.
     */
    override fun onColorChanged(color: Int) {
        colorView.selectedColorView.color = color
        if (paletteCollectionView.isEditing) {
            val selection = paletteCollectionView.selectedView
            selection?.color = color
        }
        if (!paletteCollectionView.isEditing || paletteCollectionView.selectedView == null) {
            isHistoryTarget = true
        }
    }

    /**
     * Only the metrics-based sizes are recomputed here; density, spacing and the fixed dp heights
     * keep the values from onCreateDialog. The order matters: sizes first, then each collection
     * view rebuilds its own constraints with the new item sizes, then the main layout is rewritten
     * and applied.
     */
    override fun onConfigurationChanged(config: Configuration) {
        super.onConfigurationChanged(config)
        val metrics = DisplayMetrics()
        mainActivity.windowManager.defaultDisplay.getMetrics(metrics)
        setViewSize(metrics)
        paletteCollectionView.setConstraintSet()
        paletteHistoryCollectionView.setConstraintSet()
        setConstraintSetToMainView()
        mainViewSet.applyTo(mainView)
    }

    /**
     * Builds the whole view tree in code. Every view gets a resource id because ConstraintSet
     * addresses views only by id.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = activity
        val dialog = Dialog(activity)
        // Window features must be requested before setContentView, which happens at the end of
        // this method.
        if (dialog.window != null) {
            (dialog.window!!).requestFeature(Window.FEATURE_NO_TITLE)
        }

        // The cast throws if the host is any other activity. The settings, theme manager and
        // confirm helper are all reached through it.
        mainActivity = activity as MainActivity
        appSettings = mainActivity.fxManager.appSettings
        // The arguments come from show(); a missing title throws here, while a missing color reads
        // as 0.
        val title = arguments!!.getString("title")!!
        val selectedColor = arguments!!.getInt("selected_color")
        val defaultColor = arguments!!.getInt("default_color")
        constraintLayout = ConstraintLayout(mainActivity)
        constraintLayout.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
        val topBarView = ConstraintLayout(mainActivity)
        topBarView.id = R.id.top_bar_view
        val titleLabel = TextView(mainActivity)
        titleLabel.id = R.id.title_label
        val doneButton = Button(mainActivity, null, 0, R.style.Widget_AppCompat_Button_Borderless)
        doneButton.id = R.id.done_button
        mainView = ConstraintLayout(mainActivity)
        mainView.id = R.id.main_view
        paletteCollectionView = PaletteCollectionView(mainActivity)
        paletteCollectionView.id = R.id.palette_collection_view
        colorView = ColorView(mainActivity)
        colorView.id = R.id.color_view
        hsbPickerView = HSBPickerView(mainActivity)
        hsbPickerView.id = R.id.hsb_picker_view
        paletteHistoryLabel = TextView(mainActivity)
        paletteHistoryLabel.id = R.id.palette_history_label
        paletteHistoryCollectionView = PaletteHistoryCollectionView(mainActivity)
        paletteHistoryCollectionView.id = R.id.palette_history_collection_view
        defaultPaletteLabel = TextView(mainActivity)
        defaultPaletteLabel.id = R.id.default_palette_label
        defaultPaletteView = PaletteView(mainActivity)
        defaultPaletteView.id = R.id.default_palette_view
        paletteEditLabel = TextView(mainActivity)
        paletteEditLabel.id = R.id.palette_edit_label
        paletteResetButton = Button(mainActivity, null, 0, R.style.Widget_AppCompat_Button_Borderless)
        paletteResetButton.id = R.id.palette_reset_button
        paletteEditSwitch = SwitchButton(mainActivity)
        paletteEditSwitch.id = R.id.palette_edit_switch
        // The fixed dp sizes must be set before setViewSize, which reads all of them.
        val metrics = DisplayMetrics()
        mainActivity.windowManager.defaultDisplay.getMetrics(metrics)
        density = metrics.density
        spacing = 10 * density
        statusBarHeight = 24 * density
        topBarHeight = 40 * density
        paletteEditButtonHeight = 30 * density
        paletteResetButtonHeight = 30 * density
        setViewSize(metrics)
        val themeManager = mainActivity.themeManager
        topBarView.setBackgroundColor(themeManager.getColorFromKey("NAVIGATION_TINT_COLOR"))
        titleLabel.text = title
        titleLabel.textSize = 16f
        titleLabel.setTypeface(null, Typeface.BOLD)
        titleLabel.setTextColor(themeManager.getColorFromKey("BASE_TEXT_COLOR"))
        topBarView.addView(titleLabel)
        doneButton.setText(R.string.label_done)
        doneButton.textSize = 17f
        doneButton.setTextColor(themeManager.getColorFromKey("BASE_TEXT_COLOR"))
        doneButton.gravity = Gravity.CENTER
        // The dispatcher objects receive this fragment plus an index and forward to the companion
        // functions.
        doneButton.setOnClickListener(ColorPickerClickListener(this, 0))
        topBarView.addView(doneButton)
        mainView.setBackgroundColor(Color.WHITE)
        mainView.setPadding(spacing.toInt(), spacing.toInt(), spacing.toInt(), spacing.toInt())
        // The grid builds its subviews and internal constraints before colors are assigned.
        paletteCollectionView.createView()
        paletteCollectionView.setConstraintSet()
        // Seeds storage with the default colors on first use, so the following read always returns
        // a populated palette.
        if (appSettings.getColorPalette().isEmpty()) {
            appSettings.saveColorPalette(defaultPaletteColors)
        }
        paletteCollectionView.colors = appSettings.getColorPalette()
        paletteCollectionView.setOnTapListener(this)
        mainView.addView(paletteCollectionView)
        colorView.setBackgroundResource(R.drawable.color_view)
        // Both halves of the swatch start at the incoming color; previousColorView keeps it as the
        // restore target.
        colorView.previousColorView.color = selectedColor
        colorView.previousColorView.setOnClickListener(ColorPickerClickListener(this, 1))
        colorView.selectedColorView.color = selectedColor
        mainView.addView(colorView)
        hsbPickerView.setOnColorChangedListener(this)
        // Fed before the picker is added to the layout, so it starts on the current color.
        hsbPickerView.setColor(selectedColor)
        mainView.addView(hsbPickerView)
        paletteHistoryLabel.setText(R.string.label_palette_history)
        paletteHistoryLabel.textSize = 14f
        paletteHistoryLabel.setTextColor(Color.BLACK)
        mainView.addView(paletteHistoryLabel)
        paletteHistoryCollectionView.createView()
        paletteHistoryCollectionView.setConstraintSet()
        // The history is read twice: once to fill the row and once to attach the listeners. Each
        // history cell, by position, gets a listener bound to its own color, which assumes
        // coloredSubviews has at least as many entries as the stored history.
        paletteHistoryCollectionView.colors = appSettings
                .getColorHistory()
        var i = 0
        for (color in appSettings.getColorHistory()) {
            paletteHistoryCollectionView.coloredSubviews[i++].setOnClickListener(DispatchingClickListener(3, this, color))
        }
        mainView.addView(paletteHistoryCollectionView)
        defaultPaletteLabel.setText(R.string.label_default_palette)
        defaultPaletteLabel.textSize = 14f
        defaultPaletteLabel.setTextColor(Color.BLACK)
        mainView.addView(defaultPaletteLabel)
        defaultPaletteView.setBackgroundResource(R.drawable.color_view)
        // Displays the default_color argument. The click handler below hands this same value to
        // DefaultColorConfirmListener, which decides what happens on confirmation.
        defaultPaletteView.color = defaultColor
        // Ask before reverting the selected color to the default color
        defaultPaletteView.setOnClickListener {
            mainActivity.helper.showConfirmDialog(null,
                    "\u65e2\u5b9a\u5024\u306b\u623b\u3057\u307e\u3059\n\u3088\u308d\u3057\u3044\u3067\u3059\u304b",
                    "\u306f\u3044", "\u3044\u3044\u3048", DefaultColorConfirmListener(this, defaultColor))
        }
        mainView.addView(defaultPaletteView)
        paletteEditLabel.setText(R.string.label_palette_edit)
        paletteEditLabel.textSize = 14f
        paletteEditLabel.setTextColor(Color.BLACK)
        mainView.addView(paletteEditLabel)
        paletteResetButton.setText(R.string.label_palette_reset)
        paletteResetButton.textSize = 16f
        paletteResetButton.setTextColor(Color.parseColor("#E73323"))
        paletteResetButton.gravity = Gravity.CENTER
        // Hidden until the edit switch is turned on; setConstraintSetToMainView copies this state
        // into mainViewSet.
        paletteResetButton.visibility = View.INVISIBLE
        // Ask before resetting every palette to the default colors
        paletteResetButton.setOnClickListener(ColorPickerClickListener(this, 2))
        mainView.addView(paletteResetButton)
        // Toggling the switch enters or leaves palette edit mode through the companion's
        // checked-change handler.
        paletteEditSwitch.setOnCheckedChangeListener(CompoundCheckedDispatcher(0, this))
        mainView.addView(paletteEditSwitch)
        constraintLayout.addView(topBarView)
        constraintLayout.addView(mainView)
        // The title is centered by tying all four of its sides to the top bar; the done button is
        // pinned to the right edge with a spacing margin.
        val topBarSet = ConstraintSet()
        topBarSet.clone(topBarView)
        topBarSet.constrainWidth(titleLabel.id, ConstraintSet.WRAP_CONTENT)
        topBarSet.constrainHeight(titleLabel.id, ConstraintSet.WRAP_CONTENT)
        topBarSet.connect(titleLabel.id, ConstraintSet.LEFT, 0, ConstraintSet.LEFT, 0)
        topBarSet.connect(titleLabel.id, ConstraintSet.TOP, 0, ConstraintSet.TOP, 0)
        topBarSet.connect(titleLabel.id, ConstraintSet.RIGHT, 0, ConstraintSet.RIGHT, 0)
        topBarSet.connect(titleLabel.id, ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM, 0)
        topBarSet.constrainWidth(doneButton.id, ConstraintSet.WRAP_CONTENT)
        topBarSet.constrainHeight(doneButton.id, ConstraintSet.WRAP_CONTENT)
        topBarSet.clear(doneButton.id, ConstraintSet.LEFT)
        topBarSet.connect(doneButton.id, ConstraintSet.TOP, 0, ConstraintSet.TOP, 0)
        topBarSet.connect(doneButton.id, ConstraintSet.RIGHT, 0, ConstraintSet.RIGHT, spacing.toInt())
        topBarSet.connect(doneButton.id, ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM, 0)
        topBarSet.applyTo(topBarView)
        // Cloning after all children are added gives mainViewSet an entry for every view before
        // the layout writer changes it.
        mainViewSet.clone(mainView)
        setConstraintSetToMainView()
        mainViewSet.applyTo(mainView)
        // The top bar gets a fixed height at the top, and mainView fills everything from below it
        // to the bottom.
        val constraintSet = ConstraintSet()
        constraintSet.clone(constraintLayout)
        constraintSet.constrainWidth(topBarView.id, ConstraintLayout.LayoutParams.MATCH_PARENT)
        constraintSet.constrainHeight(topBarView.id, topBarHeight.toInt())
        constraintSet.connect(topBarView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        constraintSet.constrainWidth(mainView.id, ConstraintLayout.LayoutParams.MATCH_PARENT)
        constraintSet.constrainHeight(mainView.id, ConstraintSet.MATCH_CONSTRAINT)
        constraintSet.connect(mainView.id, ConstraintSet.TOP, topBarView.id, ConstraintSet.BOTTOM)
        constraintSet.connect(mainView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        constraintSet.applyTo(constraintLayout)
        dialog.setContentView(constraintLayout)
        // A transparent window background plus MATCH_PARENT dimensions let the built layout cover
        // the whole screen instead of a framed dialog.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
        return dialog
    }

    /**
     * Palette taps take the same path as history taps, so these colors are not added to the
     * history on dismissal.
     */
    override fun onTap(color: Int) {
        changeSelectedColor(color)
    }

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    fun setOnColorChangedListener(listener: OnColorChangedListener) {
        this.listener = listener
    }

    /**
     * Declared inside the class, so the static dispatch targets can reach the fragment's private
     * members through the instance they are given.
     */
    companion object {
        // Palette edit switch: editing shows the reset button; leaving edit mode deselects every
        // palette view and hides it again.
        @JvmStatic
        fun dispatchCheckedChange(fragment: ColorPickerDialogFragment, button: CompoundButton, isChecked: Boolean) = with(fragment) {
            // Every toggle resets isHistoryTarget, so a color dragged before switching modes is
            // not written to the history unless the picker moves again.
            paletteCollectionView.isEditing = isChecked
            isHistoryTarget = false
            if (isChecked) {
                paletteResetButton.visibility = View.VISIBLE
            } else {
                for (view in paletteCollectionView.coloredSubviews) {
                    view.mIsSelected = false
                    view.setBorder(view.mIsSelected)
                }
                paletteResetButton.visibility = View.INVISIBLE
            }
        }

        // Done button
        @JvmStatic
        fun dispatchFirstClick(fragment: ColorPickerDialogFragment, view: View) {
            // Dismissal triggers onDismiss, which saves the palette and history and notifies the
            // listener.
            fragment.dismiss()
        }

        // Previous color view
        @JvmStatic
        fun dispatchSecondClick(fragment: ColorPickerDialogFragment, view: View) {
            fragment.onTapPreviousColorView()
        }

        // Palette reset button
        @JvmStatic
        fun dispatchThirdClick(fragment: ColorPickerDialogFragment, view: View) {
            // Only opens the confirmation; what the reset does is left to
            // DefaultPaletteConfirmListener, which receives the fragment.
            fragment.mainActivity.helper.showConfirmDialog(null,
                    "\u5168\u3066\u306e\u30d1\u30ec\u30c3\u30c8\u3092\u65e2\u5b9a\u5024\u306b\u623b\u3057\u307e\u3059\n\u3088\u308d\u3057\u3044\u3067\u3059\u304b",
                    "\u306f\u3044", "\u3044\u3044\u3048", DefaultPaletteConfirmListener(fragment))
        }

        // A color of the history row
        @JvmStatic
        fun onHistoryColorClick(fragment: ColorPickerDialogFragment, color: Int, view: View) {
            // Uses changeSelectedColor, so a color picked from the history is not appended to it
            // again.
            fragment.changeSelectedColor(color)
        }

        @JvmStatic
        fun show(title: String, selectedColor: Int, defaultColor: Int, fragmentManager: FragmentManager): ColorPickerDialogFragment {
            val args = Bundle()
            args.putString("title", title)
            args.putInt("selected_color", selectedColor)
            args.putInt("default_color", defaultColor)
            val fragment = ColorPickerDialogFragment()
            fragment.arguments = args
            fragment.show(fragmentManager, "dialog")
            return fragment
        }
    }
}
