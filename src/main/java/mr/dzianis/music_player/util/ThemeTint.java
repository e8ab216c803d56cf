/*
 * Holds the app-wide theme colour as static state and derives tinted icons, theme styles and
 * resolved colour attributes from it. applyTheme, reached through refreshTheme or refreshIfNeeded,
 * reads AppPrefs.themeIndex and themeMode, sets tintColor, isLightTheme and the translucent
 * variants, and marks the attribute table stale. resolveAttrs must then run with a themed Context
 * before getResolvedAttr reads the table. getTintedBitmap caches icons per colour, the View
 * helpers apply SRC_IN colour filters, and tintScrollBar recolours the framework scrollbar through
 * reflection.
 */
package mr.dzianis.music_player.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import mr.dzianis.music_player.R;

/**
 * Тинтирование иконок и тем под выбранный цвет.
 */
public class ThemeTint {

    public static int tintColor, baseColor;

    /**
     * SRC_IN keeps each pixel's alpha and replaces its colour, so icon shapes survive while their
     * colour becomes tintColor.
     */
    private static final PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;
    private static SparseArray<Bitmap> tintCache;
    /**
     * cacheKey is compared only when tintCache exists, so its initial -1 cannot cause a false hit
     * on the first call.
     */
    private static int cacheKey = -1;

    public static int tintSelected = 0x555A8E00;
    public static int tintFaded = 0x665A8E00;
    public static boolean isLightTheme = true;

    // ---- Таблица тем ----
    public static final int[] lightThemeColors = {
        0xFFFFB600, 0xFFFFFF00, 0xFFFF6600, 0xFFFF0000, 0xFFFF00D0,
        0xFF8F2DEA, 0xFF2B5FD1, 0xFF33B5E5, 0xFF90C42F, 0xFFFFFFFF
    };

    /**
     * All three tables are indexed by AppPrefs.themeIndex and must keep the same length and order,
     * so light and dark styles pair with the colour at the same index.
     */
    public static final int[] lightThemeStyles = {
        R.style.th_n_ffb600, R.style.th_n_ffff00, R.style.th_n_ff6600, R.style.th_n_ff0000,
        R.style.th_n_ff00d0, R.style.th_n_8f2dea, R.style.th_n_2b5fd1, R.style.th_n_33b5e5,
        R.style.th_n_90c42f, R.style.th_n_ffffff
    };

    public static final int[] darkThemeStyles = {
        R.style.th_d_ffb600, R.style.th_d_ffff00, R.style.th_d_ff6600, R.style.th_d_ff0000,
        R.style.th_d_ff00d0, R.style.th_d_8f2dea, R.style.th_d_2b5fd1, R.style.th_d_33b5e5,
        R.style.th_d_90c42f, R.style.th_d_ffffff
    };

    // ---- Ленивое разрешение цветовых атрибутов ----
    private static final int[] themeAttrs = {
        R.attr.c_side_list_text_1,      // 0 - основной текст
        R.attr.c_side_list_text_2,      // 1 - вторичный текст
        0,                                    // 2 - без атрибута
        R.attr.c_side_list_text_sel,    // 3 - выделенный текст
        R.attr.c_side_list_back,        // 4 - фон списка
        R.attr.c_rv_item_title,         // 5 - заголовок элемента
        R.attr.c_rv_item_artist,        // 6 - исполнитель
        0,                                    // 7 - слот (фиксированный серый цвет по теме)
        0                                     // 8 - слот (фиксированный серый цвет по теме)
    };
    private static int[] resolvedAttrs = new int[themeAttrs.length];
    /**
     * When false, the next resolveAttrs call rebuilds resolvedAttrs.
     */
    private static boolean attrsResolved = false;

    // =================================================================
    //  Публичное API
    // =================================================================

    /** Возвращает отрисованную в нужном цвете иконку (с кэшированием). */
    public static Bitmap getTintedBitmap(Context context, int resId) {
        Bitmap item;
        // A hit needs both an existing cache and a matching colour. After tintColor changes, the
        // whole cache is replaced, so bitmaps of two colours are never mixed.
        if (tintCache != null && cacheKey == tintColor) {
            item = tintCache.get(resId);
            if (item != null) return item;
        } else {
            cacheKey = tintColor;
            tintCache = new SparseArray<>();
        }
        item = createTintedBitmap(context, resId);
        // Later calls with the same colour and resId return this same Bitmap instance.
        tintCache.put(resId, item);
        return item;
    }

    private static Bitmap createTintedBitmap(Context context, int resId) {
        Bitmap item = BitmapUtils.drawableToBitmap(ContextCompat.getDrawable(context, resId)).copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(tintColor, tintMode));
        // The mutable copy is drawn onto itself through the filter, so the pixels are recoloured
        // in place.
        new Canvas(item).drawBitmap(item, 0, 0, paint);
        return item;
    }

    /** Текущий стиль темы. */
    public static int getThemeStyle() {
        // themeMode 0 selects the light table and any other value the dark one. A themeIndex
        // outside 0–9 throws ArrayIndexOutOfBoundsException.
        return AppPrefs.themeMode == 0
                ? lightThemeStyles[AppPrefs.themeIndex]
                : darkThemeStyles[AppPrefs.themeIndex];
    }

    /** Принудительно обновить тему (после смены настроек). */
    public static void refreshTheme() {
        applyTheme();
    }

    /** Инвалидировать кэш разрешённых атрибутов (при смене темы). */
    private static void invalidateAttrs() {
        attrsResolved = false;
    }

    // =================================================================
    //  Применение / обновление
    // =================================================================

    private static void applyTheme() {
        // Dark mode also takes its colour from lightThemeColors; only the style differs between
        // modes.
        baseColor = tintColor = lightThemeColors[AppPrefs.themeIndex];
        isLightTheme = AppPrefs.themeMode == 0;

        // RGB is kept and alpha is replaced: for 0xFF33B5E5, tintSelected becomes 0x4033B5E5 and
        // tintFaded 0x5033B5E5.
        tintSelected = (tintColor & 0xFFFFFF) | 0x40000000;
        tintFaded = (tintColor & 0xFFFFFF) | 0x50000000;

        // A new theme can change the attribute colours and the greys in slots 7 and 8.
        invalidateAttrs();
    }

    // =================================================================
    //  Тема: содержимое ресурсов, цвета
    // =================================================================

    /** Почти прозрачный цвет: белый при isLightTheme, иначе чёрный. */
    public static int getAlphaMask() {
        return isLightTheme ? 0x0FFFFFFF : 0x0F000000;
    }

    public static int getDividerColor() {
        return getAlphaMask();
    }

    /** Строит непрозрачную версию цвета (полный alpha). */
    public static int makeOpaque(int color) {
        return color | 0xFF000000;
    }

    /** Строит полупрозрачную версию цвета с заданным alpha. */
    public static int withAlpha(int color, int alpha) {
        // Only the low 8 bits of alpha survive the shift, e.g. withAlpha(0xFF2B5FD1, 0x80) gives
        // 0x802B5FD1.
        return (color & 0xFFFFFF) | (alpha << 24);
    }

    /** Заменяет первые count атрибутов в массиве их значениями из текущей темы. */
    private static void resolveAttrValues(Context context, int[] values, int count) {
        // One TypedValue is reused, and each slot is overwritten with tv.data, so afterwards the
        // array holds resolved values instead of attribute ids.
        TypedValue tv = new TypedValue();
        Resources.Theme theme = context.getTheme();
        for (int i = 0; i < count; i++) {
            theme.resolveAttribute(values[i], tv, true);
            values[i] = tv.data;
        }
    }

    public static int getResolvedAttr(int index) {
        // Reads without resolving. Unless resolveAttrs ran after the last theme change, the result
        // is stale, or 0 if it never ran.
        return resolvedAttrs[index];
    }

    // =================================================================
    //  Тинтирование View (TextView, ImageButton)
    // =================================================================

    /** Применить заданный цвет к составным Drawable у TextView. */
    public static void tintCompoundDrawables(TextView tv, int color) {
        if (tv != null)
            for (Drawable item : tv.getCompoundDrawables())
                tintDrawable(item, color);
    }

    /** Применить заданный цвет к ImageButton. */
    public static void tintButton(ImageButton button, int color) {
        if (button != null)
            tintDrawable(button.getDrawable(), color);
    }

    /** Применить цвет к произвольному Drawable. */
    public static void tintDrawable(Drawable drawable, int color) {
        if (drawable != null)
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /** Применить к Drawable текущий цвет темы. */
    public static void tintDrawableDefault(Drawable drawable) {
        tintDrawable(drawable, tintColor);
    }

    // =================================================================
    //  Тинтирование скроллбара (рефлексия)
    // =================================================================

    public static void tintScrollBar(Context context, RecyclerView scrollView, int attrRes, int drawableId) {
        try {
            // Reaches View's private mScrollCache, its scrollBar and the hidden
            // setVerticalThumbDrawable by reflection. If any of them is absent or blocked, the
            // catch swallows the exception and the default thumb stays.
            Field scrollCache = View.class.getDeclaredField("mScrollCache");
            scrollCache.setAccessible(true);
            Object scrollabilityCache = scrollCache.get(scrollView);
            Field scrollBarField = scrollabilityCache.getClass().getDeclaredField("scrollBar");
            scrollBarField.setAccessible(true);
            Object scrollBar = scrollBarField.get(scrollabilityCache);

            Method setThumb = scrollBar.getClass().getDeclaredMethod("setVerticalThumbDrawable", Drawable.class);
            setThumb.setAccessible(true);

            TypedValue resId = new TypedValue();
            context.getTheme().resolveAttribute(attrRes, resId, true);
            int color = resId.data;

            Drawable thumb = ContextCompat.getDrawable(context, drawableId);
            if (thumb != null) {
                ((GradientDrawable) thumb).setColor(color);
                setThumb.invoke(scrollBar, thumb);
            }
        } catch (Exception _ignored) {
            // Silently ignore — scrollbar tinting is cosmetic
        }
    }

    // =================================================================
    //  Вспомогательные методы
    // =================================================================

    /** Убедиться, что все цветовые атрибуты уже разрешены. */
    public static void resolveAttrs(Context context) {
        // The flag is set first, so resolving runs once per theme until applyTheme clears it.
        if (!attrsResolved) {
            attrsResolved = true;
            // The array starts from the attribute ids, and only slots 0–6 are resolved. Slots 7
            // and 8 have no attribute and get greys chosen by isLightTheme, so applyTheme must
            // have run first.
            System.arraycopy(themeAttrs, 0, resolvedAttrs, 0, themeAttrs.length);
            resolveAttrValues(context, resolvedAttrs, 7);
            resolvedAttrs[7] = isLightTheme ? 0xFF3D3D3D : 0xFFECECEC;
            resolvedAttrs[8] = isLightTheme ? 0xFF2F2F2F : 0xFFAAAAAA;
        }
    }

    /** Применить тему, если AppPrefs.loadThemeSettings() вернул true. */
    public static void refreshIfNeeded() {
        // When loadThemeSettings returns false, the current colours and resolved attributes are
        // kept.
        if (AppPrefs.loadThemeSettings()) applyTheme();
    }
}
