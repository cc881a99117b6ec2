package com.sytedor.dialer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a member that is only reached through reflection (for example a property setter driven by
 * an ObjectAnimator or an XML animator), so shrinkers and readers know it is in use.
 */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface NeededForReflection {
}
