package com.ralredor.uicompat.scale;

import android.content.Context;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.view.LayoutInflaterFactory;

/**
 * Creates each inflated view the way the platform inflater would and has ScaleHelper scale it
 * when it is attached. Tags it cannot create (such as fragment) are left to the inflater.
 */
public class ScaleViewInflater implements LayoutInflaterFactory {
    /**
     * The packages the platform inflater tries for a tag without a package.
     */
    private static final String[] PREFIXES = {"android.widget.", "android.webkit.", "android.app.", "android.view."};

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        View view = createView(LayoutInflater.from(context), name, attrs);
        if (view != null) {
            ScaleHelper.getInstance().applyOnAttach(view);
        }
        return view;
    }

    private View createView(LayoutInflater inflater, String name, AttributeSet attrs) {
        if (name.indexOf('.') != -1) {
            return tryCreate(inflater, name, null, attrs);
        }
        for (String prefix : PREFIXES) {
            View view = tryCreate(inflater, name, prefix, attrs);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private View tryCreate(LayoutInflater inflater, String name, String prefix, AttributeSet attrs) {
        try {
            return inflater.createView(name, prefix, attrs);
        } catch (ClassNotFoundException | InflateException e) {
            return null;
        }
    }
}
