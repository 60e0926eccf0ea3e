/*
 * Builds a user-agent string from a product/version pair followed by extra components. append and
 * appendProduct each return a new instance with one more component and leave the original
 * unchanged. For example new UserAgent("App", "1.0").append("Linux").appendProduct("Lib", "2")
 * prints as App/1.0 (Linux) Lib/2.
 */
package uk.co.quarator.http.useragent;

import android.os.Build;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public final class UserAgent {

    /**
     * Describes the device from Android's Build fields when the class initialises; it has no
     * brackets, so passing it to append wraps it in them.
     */
    public static final String DEFAULT = "Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + " Build/" + Build.DISPLAY;

    private final String product;
    private final String version;
    private final CopyOnWriteArrayList<String> components;

    public UserAgent(String product, String version) {
        this(product, version, new CopyOnWriteArrayList<String>());
    }

    public UserAgent(UserAgent from) {
        // Copies the component list, so the copy and its source never share one list.
        this(from.product, from.version, new CopyOnWriteArrayList<>(from.components));
    }

    public UserAgent append(String component) {
        return new UserAgent(product, version, copyWith(parenthesize(component)));
    }

    public UserAgent appendProduct(String product, String version) {
        return new UserAgent(this.product, this.version, copyWith(formatProduct(product, version)));
    }

    private UserAgent(String product, String version, CopyOnWriteArrayList<String> components) {
        this.product = product;
        this.version = version;
        this.components = components;
    }

    private CopyOnWriteArrayList<String> copyWith(String element) {
        CopyOnWriteArrayList<String> copy = new CopyOnWriteArrayList<>(components);
        copy.add(element);
        return copy;
    }

    private String parenthesize(String component) {
        // Adds only the missing brackets: "x" becomes "(x)", "(x" becomes "(x)" and "(x)" stays as
        // it is.
        return (component.startsWith("(") ? "" : "(") + component + (component.endsWith(")") ? "" : ")");
    }

    @Override
    public final String toString() {
        return String.format("%s%s", formatProduct(product, version), join(components, " "));
    }

    private String join(Collection<String> components, String sep) {
        String str = "";
        for (String component : components) {
            // Each component is preceded by the separator, so an empty list adds nothing and a
            // non-empty one starts with a space after the product.
            str += sep + component;
        }
        return str;
    }

    private static String formatProduct(String product, String version) {
        return String.format("%s/%s", product, version);
    }
}
