package com.qihoo.baodian.api;

import org.json.JSONObject;

/**
 * Common task binding data model as request parameters
 *
 */
public abstract class ModelTask<T> extends ApiTask {
    private T param;

    public ModelTask(String name) {
        super(name);
    }

    /**
     * bind model parameters to request parameters
     */
    protected abstract void bindParam(T model);

    @Override
    protected Object doInBackground(Object... objects) {
        // Only the first argument is used. It is kept so getParam can return it, and the request
        // is signed.
        if (objects != null && objects.length > 0) {
            param = (T) objects[0];
            bindParam(param);
            return fetchSignedObject();
        }
        return null;
    }

    public final T getParam() {
        return param;
    }
}
