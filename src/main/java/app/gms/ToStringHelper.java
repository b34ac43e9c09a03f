/*
 * Two-mode helper whose constructor sets kind and gives the shared data and tag fields different
 * types. The Object constructor (kind 1) keeps an ArrayList of "name=value" strings that addField
 * appends to and toString joins behind the tag's simple class name. The Context constructor (kind
 * 2) keeps the Resources and the package name owning a bundled string, which getStringResource
 * uses to look strings up by name. Each method casts data to its own mode's type, so calling
 * addField in kind 2 or getStringResource in kind 1 throws ClassCastException.
 */
package app.gms;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

import jp.co.okasan_online.activefx.R;

import support.Utils;

public final class ToStringHelper {
    // 1: collects "name=value" fields for toString, 2: reads string resources by name
    public final int kind;
    /**
     * An ArrayList of field strings in kind 1, the app Resources in kind 2.
     */
    public final Object data;
    /**
     * The described object in kind 1, the resource package name in kind 2.
     */
    public final Object tag;

    public ToStringHelper(Object tag) {
        this.kind = 1;
        Utils.checkNotNull(tag);
        this.tag = tag;
        this.data = new ArrayList();
    }

    public final void addField(Object value, String name) {
        List list = (List) this.data;
        // String.valueOf turns a null value into the text "null" instead of throwing.
        String str = String.valueOf(value);
        // Capacity is exactly the entry length: name "id" with value 42 gives 2 + 1 + 2 = 5 chars
        // for "id=42".
        StringBuilder sb = new StringBuilder(name.length() + 1 + str.length());
        sb.append(name);
        sb.append("=");
        sb.append(str);
        list.add(sb.toString());
    }

    @Override
    public final String toString() {
        switch (this.kind) {
            case 1:
                StringBuilder sb = new StringBuilder(100);
                sb.append(this.tag.getClass().getSimpleName());
                sb.append('{');
                List list = (List) this.data;
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    sb.append((String) list.get(i));
                    // Separators go only between entries, so fields a=1 and b=2 on a Foo give
                    // "Foo{a=1, b=2}", and no fields give "Foo{}".
                    if (i < size - 1) {
                        sb.append(", ");
                    }
                }
                sb.append('}');
                return sb.toString();
            default:
                break;
        }
        // Kind 2 has no field list and falls back to Object's default text.
        return super.toString();
    }

    public ToStringHelper(Context context) {
        this.kind = 2;
        Utils.checkNotNull(context);
        this.data = context.getResources();
        // The package of this bundled string becomes the lookup package for getIdentifier.
        this.tag = ((Resources) this.data).getResourcePackageName(R.string.common_google_play_services_unknown_issue);
    }

    public final String getStringResource(String name) {
        Resources resources = (Resources) this.data;
        int identifier = resources.getIdentifier(name, "string", (String) this.tag);
        // getIdentifier returns 0 when no string resource has that name, so null means not found.
        if (identifier == 0) {
            return null;
        }
        return resources.getString(identifier);
    }
}
