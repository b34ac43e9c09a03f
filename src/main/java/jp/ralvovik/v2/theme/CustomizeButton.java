/*
 * Builds button backgrounds as rounded GradientDrawable shapes. getRandomFloatArray turns an
 * orientation code into corner radii. The getLayerDrawable variants stack an optional solid fill
 * layer under a translucent dark-to-light overlay with a thin stroke. The getStateListDrawable
 * variants give pressed and focused states one layered drawable and the fallback state another.
 * Integer color arguments use -1 and -2 as sentinels that choose a fallback stroke or skip it.
 */
package jp.ralvovik.v2.theme;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

public class CustomizeButton {

	private final int corner = 10;
	/*
	 * @param orientation 角丸のパターン 1.左側の角を丸める 2.右側の角を丸める
	 * 3.四隅すべてを丸める 4.角丸なし
	 * 
	 * @param Color1 背景の色
	 * 
	 * @param Color2 枠線の色 場合によっては透明にして枠線を表示しないこともあり
	 */

	public LayerDrawable getLayerDrawable(int orientation, int Color1,
			int Color2) {
		// Color1 of -1 drops the fill layer, leaving only the overlay. Color2 of -1 takes the
		// stroke from Color1, or light gray when Color1 is also -1. Color2 of -2 leaves the
		// overlay unstroked. Because -1 equals Color.WHITE as an ARGB int, opaque white in either
		// argument is read as the sentinel.
		LayerDrawable layerDraw_Button;
		GradientDrawable gradientDraw_Background;
		GradientDrawable gradientDraw_overlay;

		// １枚目の描画用

		float[] radius = getRandomFloatArray(orientation);

		// BOTTOM_TOP puts the first color at the bottom, so the shape shades from translucent
		// black (alpha 150) at the bottom to faint white (alpha 20) at the top.
		gradientDraw_overlay = new GradientDrawable(
				GradientDrawable.Orientation.BOTTOM_TOP, new int[] {
						Color.argb(150, 0, 0, 0),
						Color.argb(20, 255, 255, 255) });
		gradientDraw_overlay.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		gradientDraw_overlay.setCornerRadii(radius);
		gradientDraw_overlay.setGradientCenter(0, 0.5f);// center

		if (Color2 == -1) {
			if (Color1 != -1) {

				gradientDraw_overlay.setStroke(1, Color1);
			} else {
				gradientDraw_overlay.setStroke(1, Color.LTGRAY);// LTGRAY;
			}
		}
		// -1 and -2 both skip this stroke, so the stroke from the branch above, if any, is kept.
		if (Color2 != -1 && Color2 != -2) {
			gradientDraw_overlay.setStroke(1, Color2);
		}

		// 1枚目(背景色の描画)、2枚目(枠線とグラデーションの描画)
		Drawable[] layerDrawables;
		// The fill layer is placed first so the overlay paints over it. Its 2-pixel stroke uses
		// the fill color, so its edge blends with the fill.
		if (Color1 == -1) {
			layerDrawables = new Drawable[1];
			layerDrawables[0] = gradientDraw_overlay;
		} else {
			layerDrawables = new Drawable[2];
			gradientDraw_Background = new GradientDrawable();
			gradientDraw_Background
					.setGradientType(GradientDrawable.LINEAR_GRADIENT);
			gradientDraw_Background.setCornerRadii(radius);
			gradientDraw_Background.setColor(Color1);
			gradientDraw_Background.setStroke(2, Color1);

			layerDrawables[0] = gradientDraw_Background;
			layerDrawables[1] = gradientDraw_overlay;
		}

		// 二枚の画像を重ねて設定する
		layerDraw_Button = new LayerDrawable(layerDrawables);
		return layerDraw_Button;

	}

	/*
	 * @param orientation 角丸のパターン 1.左側の角を丸める 2.右側の角を丸める
	 * 3.四隅すべてを丸める 4.角丸なし
	 * 
	 * @param Color1 通常時の背景の色
	 * 
	 * @param Color2 通常時の枠線の色
	 * 
	 * @param Color3 押下・フォーカス時の背景の色
	 * 
	 * @param Color4 押下・フォーカス時の枠線の色
	 */

	public StateListDrawable getStateListDrawable(int orientation, int Color1,
			int Color2, int Color3, int Color4) {

		// StateListDrawable uses the first entry whose state set matches. So the empty Default
		// set, which matches every state, must be added last, or it would hide the pressed and
		// focused entry built from Color3 and Color4.
		StateListDrawable drawable = new StateListDrawable();

		final int[] Pressed = { android.R.attr.state_pressed };
		final int[] Focused = { android.R.attr.state_focused };
		final int[] Default = {};

		LayerDrawable layerDrawable1 = getLayerDrawable(orientation, Color3,
				Color4);
		drawable.addState(Pressed, layerDrawable1);
		drawable.addState(Focused, layerDrawable1);
		LayerDrawable layerDrawable2 = getLayerDrawable(orientation, Color1,
				Color2);
		drawable.addState(Default, layerDrawable2);

		return drawable;
	}

	/*
	 * @param orientation 角丸のパターン 1.左側の角を丸める 2.右側の角を丸める
	 * 3.四隅すべてを丸める 4.角丸なし
	 * 
	 * @param Color1 背景の色(RGBとARGBに合致したintの配列) 3つだけ配列を入れた場合はRGBだけ色を変える
	 * 4つ配列を入れた場合はARGBと判断する nullの場合は背景を描画しない
	 */

	public LayerDrawable getLayerDrawable(int orientation, int[] Color1) {
		// A null array gives an overlay with a light gray stroke and no fill layer. Otherwise the
		// overlay stroke is Color.rgb of the first three elements.
		LayerDrawable layerDraw_Button;
		GradientDrawable gradientDraw_Background;
		GradientDrawable gradientDraw_overlay;

		// １枚目の描画用

		float[] radius = getRandomFloatArray(orientation);

		// This overlay is darker at the bottom than in the int variant (alpha 175) and fades to a
		// faint magenta tint at alpha 20.
		gradientDraw_overlay = new GradientDrawable(
				GradientDrawable.Orientation.BOTTOM_TOP, new int[] {
						Color.argb(175, 0, 0, 0),
						Color.argb(20, 255, 0, 255) });
		gradientDraw_overlay.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		gradientDraw_overlay.setCornerRadii(radius);
		gradientDraw_overlay.setGradientCenter(0, 0.5f);// center
		if (Color1 != null) {
			gradientDraw_overlay.setStroke(1,
					Color.rgb(Color1[0], Color1[1], Color1[2]));

		} else {
			gradientDraw_overlay.setStroke(1, Color.LTGRAY);
		}

		// 1枚目(背景色の描画)、2枚目(枠線とグラデーションの描画)
		Drawable[] layerDrawables;
		if (Color1 == null || Color1.length <= 2) {
			layerDrawables = new Drawable[1];
			layerDrawables[0] = gradientDraw_overlay;
		} else {
			layerDrawables = new Drawable[2];
			gradientDraw_Background = new GradientDrawable();
			gradientDraw_Background
					.setGradientType(GradientDrawable.LINEAR_GRADIENT);
			gradientDraw_Background.setCornerRadii(radius);
			// Three elements are read as RGB and four as ARGB with alpha first, so {128, 255, 0,
			// 0} is half-transparent red. Any other length leaves the fill color unset.
			if (Color1.length == 3) {
				// RGB
				gradientDraw_Background.setColor(Color.rgb(Color1[0],
						Color1[1], Color1[2]));
			} else if (Color1.length == 4) {
				// ARGB
				gradientDraw_Background.setColor(Color.argb(Color1[0],
						Color1[1], Color1[2], Color1[3]));
			}
			gradientDraw_Background.setStroke(2,
					Color.rgb(Color1[0], Color1[1], Color1[2]));
			layerDrawables[0] = gradientDraw_Background;
			layerDrawables[1] = gradientDraw_overlay;
		}

		// 二枚の画像を重ねて設定する
		layerDraw_Button = new LayerDrawable(layerDrawables);
		return layerDraw_Button;

	}

	/**
	 * Returns the eight values setCornerRadii expects: an x/y radius pair for each corner, in the
	 * order top-left, top-right, bottom-right, bottom-left. Case 1 rounds the two left corners by
	 * 10 and case 2 the two right corners. Case 3 rounds all corners. Codes 0, 4 and any unlisted
	 * code give square corners, because a new float array starts as zeros.
	 */
	private float[] getRandomFloatArray(int orientation) {
		float[] radius = new float[8];
		switch (orientation) {
		case 0:
			break;

		case 1:
			radius[0] = 10;
			radius[1] = 10;
			radius[2] = 0;
			radius[3] = 0;
			radius[4] = 0;
			radius[5] = 0;
			radius[6] = 10;
			radius[7] = 10;
			break;
		case 2:
			radius[0] = 0;
			radius[1] = 0;
			radius[2] = 10;
			radius[3] = 10;
			radius[4] = 10;
			radius[5] = 10;
			radius[6] = 0;
			radius[7] = 0;
			break;
		case 3:
			for (int o = 0; o <= 7; o++) {
				radius[o] = 10;
			}
			break;
		case 4:
			for (int o = 0; o <= 7; o++) {
				radius[o] = 0;
			}
			break;
		default:
			break;
		}
		return radius;
	}

	/*
	 * @param orientation 角丸のパターン 1.左側の角を丸める 2.右側の角を丸める
	 * 3.四隅すべてを丸める 4.角丸なし
	 * 
	 * @param Color1 通常時の色(RGBとARGBに合致したintの配列) 3つだけ配列を入れた場合はRGBだけ色を変える
	 * 4つ配列を入れた場合はARGBと判断する
	 * 
	 * @param Color2 押下・フォーカス時の色(RGBとARGBに合致したintの配列)3つだけ配列を入れた場合はRGBだけ色を変える
	 * 4つ配列を入れた場合はARGBと判断する
	 */
	 
	 
	public StateListDrawable getStateListDrawable(int orientation,
			int[] Color1, int[] Color2) {

		// Uses the same order as the int version: Color2 for pressed or focused, then Color1 for
		// the catch-all default added last.
		StateListDrawable drawable = new StateListDrawable();

		 final int[] Pressed =  { android.R.attr.state_pressed};;
		 final int[] Focused = { android.R.attr.state_focused};;
		 final int[] Default = {};

		LayerDrawable layerDrawable1 = getLayerDrawable(orientation, Color2);
		drawable.addState(Pressed, layerDrawable1);
		drawable.addState(Focused, layerDrawable1);
		LayerDrawable layerDrawable2 = getLayerDrawable(orientation, Color1);
		drawable.addState(Default, layerDrawable2);

		return drawable;
	}

	public Drawable getDrawableHaveBorder(int orientation, int color1,
			int border) {
		// Builds a single plain shape with no overlay. A border of -1 gives a 2-pixel light gray
		// stroke; any other value gives a 1-pixel stroke in that color.
		GradientDrawable gradientDraw_overlay = new GradientDrawable();
		gradientDraw_overlay
				.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		gradientDraw_overlay.setCornerRadii(getRandomFloatArray(orientation));
		gradientDraw_overlay.setColor(color1);
		if (border == -1) {
			gradientDraw_overlay.setStroke(2, Color.LTGRAY);
		}else {
			gradientDraw_overlay.setStroke(1, border);
		}

		return gradientDraw_overlay;
	}

	/*
	 * 普通より暗くした図形を取得する
	 * 
	 * @param orientation 角丸のパターン 1.左側の角を丸める 2.右側の角を丸める
	 * 3.四隅すべてを丸める 4.角丸なし
	 * 
	 * @param Color1 背景の色
	 * 
	 * @param Color2 枠線の色 場合によっては透明にして枠線を表示しないこともあり
	 */

	public LayerDrawable getLayerDrawableMoreDark(int orientation, int Color1,
			int Color2) {
		// Uses the same layering and -1/-2 sentinel rules as getLayerDrawable(int, int, int). Only
		// the overlay differs: alpha 200 black at the bottom and alpha 120 white at the top, which
		// gives a heavier tint than the normal variant.
		LayerDrawable layerDraw_Button;
		GradientDrawable gradientDraw_Background;
		GradientDrawable gradientDraw_overlay;

		// １枚目の描画用

		float[] radius = getRandomFloatArray(orientation);

		gradientDraw_overlay = new GradientDrawable(
				GradientDrawable.Orientation.BOTTOM_TOP, new int[] {
						Color.argb(200, 0, 0, 0),
						Color.argb(120, 255, 255, 255) });
		gradientDraw_overlay.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		gradientDraw_overlay.setCornerRadii(radius);
		gradientDraw_overlay.setGradientCenter(0, 0.5f);// center

		if (Color2 == -1) {
			if (Color1 != -1) {

				gradientDraw_overlay.setStroke(1, Color1);
			} else {
				gradientDraw_overlay.setStroke(1, Color.LTGRAY);// LTGRAY;
			}
		}
		if (Color2 != -1 && Color2 != -2) {
			gradientDraw_overlay.setStroke(1, Color2);
		}

		// 1枚目(背景色の描画)、2枚目(枠線とグラデーションの描画)
		Drawable[] layerDrawables;
		if (Color1 == -1) {
			layerDrawables = new Drawable[1];
			layerDrawables[0] = gradientDraw_overlay;
		} else {
			layerDrawables = new Drawable[2];
			gradientDraw_Background = new GradientDrawable();
			gradientDraw_Background
					.setGradientType(GradientDrawable.LINEAR_GRADIENT);
			gradientDraw_Background.setCornerRadii(radius);
			gradientDraw_Background.setColor(Color1);
			gradientDraw_Background.setStroke(2, Color1);

			layerDrawables[0] = gradientDraw_Background;
			layerDrawables[1] = gradientDraw_overlay;
		}

		// 二枚の画像を重ねて設定する
		layerDraw_Button = new LayerDrawable(layerDrawables);
		return layerDraw_Button;

	}

	/* 網かけの無い図形を取得する */
	public LayerDrawable getLayerDrawableWithoutOverlay(int orientation,
			int color1, int color2) {
		// Produces one layer only. The fill is color1 as given, so -1 fills opaque white. The
		// stroke follows the same -1/-2 sentinel rules as getLayerDrawable.
		GradientDrawable gradientDrawable;

		float[] radii = getRandomFloatArray(orientation);
		gradientDrawable = new GradientDrawable();
		gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		gradientDrawable.setCornerRadii(radii);
		gradientDrawable.setColor(color1);
		if (color2 == -1) {
			if (color1 != -1) {

				gradientDrawable.setStroke(1, color1);
			} else {
				gradientDrawable.setStroke(1, Color.LTGRAY);// LTGRAY;
			}
		}
		if (color2 != -1 && color2 != -2) {
			gradientDrawable.setStroke(1, color2);
		}

		Drawable[] drawables = new Drawable[1];
		drawables[0] = gradientDrawable;

		LayerDrawable layerDrawable = new LayerDrawable(drawables);
		return layerDrawable;
	}

	public StateListDrawable[] getStateListDrawableArr(int normalColor,
			int normalFrame, int selectColor, int selectFrame) {

		// The array length equals selectFrame, and each element comes from its own call, so no two
		// entries are the same object. normalColor, normalFrame and selectColor fill the callee's
		// orientation, color1 and color2 parameters in that order.
		StateListDrawable[] stateListDrawableArr = new StateListDrawable[selectFrame];
		for (int i = 0; i < selectFrame; i++) {
			stateListDrawableArr[i] = getStateListDrawableMoreDarkSelect(
					normalColor, normalFrame, selectColor);
		}

		return stateListDrawableArr;
	}

	/* 普通の色のものと普通より暗い色のものを作る */
	public StateListDrawable getStateListDrawableMoreDarkSelect(
			int orientation, int color1, int color2) {

		// Entries are tried in insertion order. Pressed, focused or expanded shows the darker
		// variant with color1 as both fill and stroke. Enabled shows the normal variant. The empty
		// set, added last, catches everything else, such as a disabled view, and shows an overlay
		// with no fill and no stroke (-1, -2).
		StateListDrawable drawable = new StateListDrawable();

		final int[] Pressed = { android.R.attr.state_pressed };
		final int[] Focused = { android.R.attr.state_focused };
		final int[] Enable = { android.R.attr.state_expanded };
		final int[] Normal = { android.R.attr.state_enabled };
		final int[] NoState = {};

		LayerDrawable layerDrawable1 = getLayerDrawableMoreDark(orientation,
				color1, color1);
		drawable.addState(Pressed, layerDrawable1);
		drawable.addState(Focused, layerDrawable1);
		drawable.addState(Enable, layerDrawable1);
		drawable.addState(Normal, getLayerDrawable(orientation, color1, color2));
		drawable.addState(NoState, getLayerDrawable(orientation, -1, -2));

		return drawable;
	}

	/* 選択項目の色の変更に使う */
	public StateListDrawable getStateListDrawableSlideMenuItem(int selColor) {

		// Only the pressed state gets a drawable: a plain shape in selColor with all corners
		// rounded (code 3). With no catch-all entry, other states draw nothing.
		StateListDrawable drawable = new StateListDrawable();

		 final int[] Pressed = { android.R.attr.state_pressed};;

		LayerDrawable layerDrawable1 = getLayerDrawableWithoutOverlay(
				3, selColor, selColor);
		drawable.addState(Pressed, layerDrawable1);

		return drawable;
	}
}
