/* Stand-in of the install4j API: only the members that this project calls, written from those callers. */
package com.install4j.runtime.installer.helper;

import java.io.Serializable;

/** A compiled script of an installer project; the runtime calls evaluate with the script's arguments. */
public abstract class Script implements Serializable {
    private static final long serialVersionUID = 1L;

    protected abstract Object evaluate(Object[] args) throws Exception;
}
