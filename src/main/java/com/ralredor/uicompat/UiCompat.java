/*
 * Sets up layout inflation once per process from the Application. The constructor wraps the
 * inflater's existing factory in a FactoryWrapper, creates an empty list of extra factories, then
 * runs UiCompatInitializer. enableScaling initialises ScaleHelper and adds a ScaleViewInflater to
 * that list. Package code reads the list through getFactories.
 */
package com.ralredor.uicompat;

import android.app.Application;
import androidx.core.view.LayoutInflaterCompat;
import androidx.core.view.LayoutInflaterFactory;
import android.view.LayoutInflater;

import com.ralredor.uicompat.scale.ScaleHelper;
import com.ralredor.uicompat.scale.ScaleViewInflater;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 用于管理整个适配的框架.
 */
public final class UiCompat {

    private Application application;
    private static volatile UiCompat instance;

    /**
     * Static and created in the constructor, which the init guard runs only once.
     */
    private static List<LayoutInflaterFactory> factories;

    private UiCompat(Application application) {
        this.application = application;
        // The factory is installed before the list exists, but the list is filled only by
        // enableScaling, which can run only after construction.
        installCustomFactory();
        factories = new ArrayList<>();
        UiCompatInitializer.init(this.application);
    }

    public static UiCompat init(Application application) {
        if (instance == null) {
            synchronized (UiCompat.class) {
                if (instance == null) {
                    instance = new UiCompat(application);
                }
            }
        }
        return instance;
    }

    public static UiCompat getInstance() {
        // Returns null until init has been called.
        return instance;
    }

    /**
     * 启用视图的适配.
     */
    public UiCompat enableScaling() {
        ScaleHelper.init(this.application);
        // Each call adds another ScaleViewInflater, so repeated calls leave duplicates in the
        // list.
        factories.add(new ScaleViewInflater());
        return this;
    }

    /**
     * 改写布局的创建流程.
     */
    private void installCustomFactory() {
        LayoutInflater inflater = LayoutInflater.from(application.getApplicationContext());
        LayoutInflater.Factory oldFactory = inflater.getFactory();
        if (oldFactory != null) {
            // 重置mFactorySet, 否则无法再次设置factory
            try {
                // LayoutInflater refuses a second factory once its private mFactorySet flag is
                // true, so the flag is reset by reflection; a failure is only printed.
                Field field = LayoutInflater.class.getDeclaredField("mFactorySet");
                field.setAccessible(true);
                field.setBoolean(inflater, false);
            } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // The wrapper receives the previous factory, which may be null.
        LayoutInflaterCompat.setFactory(inflater, new FactoryWrapper(oldFactory));
    }


    /**
     * 获取定制的factory.
     */
    List<LayoutInflaterFactory> getFactories() {
        return factories;
    }
}
