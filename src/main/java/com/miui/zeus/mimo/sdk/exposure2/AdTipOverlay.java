package com.miui.zeus.mimo.sdk.exposure2;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.i.ViewTraversal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

/**
 * Keeps the views of an ad tip's root that cover the tip hidden, and the solid backgrounds off,
 * until the tip text shows; then puts them back.
 */
public final class AdTipOverlay {

    public final ViewGroup root;
    public final String tipText;
    /** Set by the owner when the ad is gone. */
    public boolean finished = false;

    private final List<View> hiddenViews = new ArrayList<>();
    private final Map<View, Drawable> clearedBackgrounds = new LinkedHashMap<>();

    public AdTipOverlay(ViewGroup root, String tipText) {
        this.root = root;
        this.tipText = tipText;
    }

    /** Whether a TextView below the overlay's root shows text containing its tip text. */
    public static boolean hasMatchingText(AdTipOverlay overlay) {
        for (View view : overlay.viewsBelowRoot()) {
            if (view instanceof TextView) {
                CharSequence text = ((TextView) view).getText();
                if (text != null && text.toString().contains(overlay.tipText)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Makes each visible leaf view below the root that is not a TextView INVISIBLE. */
    public void hideAllCovers() {
        for (View view : viewsBelowRoot()) {
            if (!(view instanceof ViewGroup) && !(view instanceof TextView) && view.getVisibility() == View.VISIBLE) {
                view.setVisibility(View.INVISIBLE);
                hiddenViews.add(view);
            }
        }
    }

    /** Removes each solid-colour background below the root. */
    public void clearSolidBackgrounds() {
        for (View view : viewsBelowRoot()) {
            Drawable background = view.getBackground();
            if (background instanceof ColorDrawable) {
                clearedBackgrounds.put(view, background);
                view.setBackground(null);
            }
        }
    }

    /** Shows the hidden views again and puts the removed backgrounds back. */
    public void restoreHiddenViews() {
        for (View view : hiddenViews) {
            view.setVisibility(View.VISIBLE);
        }
        hiddenViews.clear();
        for (Map.Entry<View, Drawable> entry : clearedBackgrounds.entrySet()) {
            entry.getKey().setBackground(entry.getValue());
        }
        clearedBackgrounds.clear();
    }

    private List<View> viewsBelowRoot() {
        List<View> views = new ArrayList<>();
        ViewTraversal.forEachDescendant(root, view -> {
            views.add(view);
            return Unit.INSTANCE;
        });
        return views;
    }
}
