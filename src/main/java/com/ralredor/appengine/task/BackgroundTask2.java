package com.ralredor.appengine.task;

/**
 * A BackgroundTask whose work takes no parameters: subclasses write doInBackground() and the
 * params given to execute are not passed on.
 */
public abstract class BackgroundTask2<Params, Progress, Result> extends BackgroundTask<Params, Progress, Result> {

    @Override
    protected final Result doInBackground(Params... params) {
        return doInBackground();
    }

    protected abstract Result doInBackground();
}
