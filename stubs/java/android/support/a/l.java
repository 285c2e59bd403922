// Stand-in for the support library's obfuscated annotations (android.support.a): l lists the long values an annotated type allows (LongDef); a = the values.
package android.support.a;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.annotation.ElementType;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.ANNOTATION_TYPE})
public @interface l {
    long[] a() default {};
}
