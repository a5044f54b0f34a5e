/* Stand-in of the install4j API: only the members that this project calls, written from those callers. */
package com.install4j.api.beans;

import com.install4j.api.context.Context;

/** Base of all beans: keeps the context that the installer hands in and replaces variables. */
public abstract class AbstractBean implements Bean {

    private transient Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** Replaces each ${installer:name} with the value of that installer variable. */
    public String replaceVariables(String value) {
        return context == null ? value : context.replaceVariables(value);
    }
}
