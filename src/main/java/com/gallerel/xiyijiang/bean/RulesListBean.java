/*
 * Wraps the list of RuleBean entries under the field rule, read-only.
 */
package com.gallerel.xiyijiang.bean;

import java.util.List;

public class RulesListBean {
    private List<RuleBean> rule;

    public List<RuleBean> getRule() {
        return rule;
    }
}
