// Stand-in for the injector library's annotation, which no registry serves. It only marks fields
// whose value should survive a recreated fragment; nothing here reads it.
package com.azoft.injectorlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectSavedState {
}
