/*
 * Keeps one TechnicalInfo per TechnicalKind, loaded from saved parameter maps in list order. Kinds
 * that were never saved are filled in lazily with the kind's default. All loaded entries report
 * problems to one shared ErrorStack.
 */
package app.settings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.ralvovik.v2.ui.newchart.technical.TechnicalInfo;
import jp.ralvovik.v2.ui.newchart.technical.TechnicalKind;

public final class TechnicalInfoStore {
    public final TechnicalInfo.ErrorStack errorStack;
    public final LinkedHashMap<TechnicalKind, TechnicalInfo> infos;

    public TechnicalInfoStore(ArrayList arrayList) {
        LinkedHashMap<TechnicalKind, TechnicalInfo> linkedHashMap = new LinkedHashMap<>();
        this.infos = linkedHashMap;
        this.errorStack = new TechnicalInfo.ErrorStack();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            TechnicalInfo infoBySaveParam = TechnicalInfo.createBySaveParam((Map) it.next(), this.errorStack);
            // A later map of the same kind replaces the earlier info but keeps the first one's
            // position in iteration order.
            this.infos.put(infoBySaveParam.kind, infoBySaveParam);
        }
    }

    public final TechnicalInfo getInfo(TechnicalKind technicalKind) {
        LinkedHashMap<TechnicalKind, TechnicalInfo> linkedHashMap = this.infos;
        // A created default is stored, so later calls return that same instance.
        if (!linkedHashMap.containsKey(technicalKind)) {
            TechnicalInfo createInfo = technicalKind.createInfo();
            this.infos.put(technicalKind, createInfo);
            return createInfo;
        }
        return linkedHashMap.get(technicalKind);
    }
}
