/* Stand-in of the install4j API: only the members that this project calls, written from those callers. */
package com.install4j.api.beaninfo;

import com.install4j.api.beans.Bean;

/** A bean info that checks a configured bean. */
public interface BeanValidator {
    void validateBean(Bean bean) throws BeanValidationException;
}
