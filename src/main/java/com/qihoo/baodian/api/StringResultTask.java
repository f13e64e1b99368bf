package com.qihoo.baodian.api;

/**
 * Task to execute a url and return the text result
 *
 */
public final class StringResultTask extends ApiTask {
    public StringResultTask() {
        super("");
    }

    @Override
    protected final Object doInBackground(Object... objects) {
        // The single argument is a full URL; a GET is made and its raw response text is returned.
        if (objects != null && objects[0] instanceof String) {
            initUrl((String) objects[0]);

            return executeGet();
        }

        return null;
    }
}
