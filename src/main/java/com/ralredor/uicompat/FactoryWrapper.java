package com.ralredor.uicompat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.view.LayoutInflaterFactory;

/**
 * The factory UiCompat puts on a LayoutInflater. The factories UiCompat holds are asked first, in
 * the order they were added; the inflater's earlier factory is asked when none of them makes the
 * view. A null result lets the inflater create the view itself.
 */
class FactoryWrapper implements LayoutInflaterFactory {
    private final LayoutInflater.Factory factory;

    FactoryWrapper(LayoutInflater.Factory factory) {
        this.factory = factory;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        for (LayoutInflaterFactory custom : UiCompat.getInstance().getFactories()) {
            View view = custom.onCreateView(parent, name, context, attrs);
            if (view != null) {
                return view;
            }
        }
        if (factory instanceof LayoutInflater.Factory2) {
            return ((LayoutInflater.Factory2) factory).onCreateView(parent, name, context, attrs);
        }
        return factory != null ? factory.onCreateView(name, context, attrs) : null;
    }
}
