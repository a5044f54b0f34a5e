/* Stand-in of the install4j API: only the members that this project calls, written from those callers. */
package com.install4j.api.beaninfo;

import com.install4j.api.beans.Bean;

/** A bean's configuration is refused: the compiler stops with this message. */
public class BeanValidationException extends Exception {
    private static final long serialVersionUID = 1L;

    private final transient Bean bean;

    public BeanValidationException(String message, Bean bean) {
        super(message);
        this.bean = bean;
    }

    public Bean getBean() {
        return bean;
    }
}
