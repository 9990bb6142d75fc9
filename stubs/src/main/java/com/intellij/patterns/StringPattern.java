// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.patterns;

import java.util.function.Predicate;
import java.util.regex.Pattern;

public class StringPattern implements ElementPattern<String> {
    private final Predicate<String> condition;

    StringPattern(Predicate<String> condition) {
        this.condition = condition;
    }

    @Override
    public boolean accepts(Object o) {
        return o instanceof String && condition.test((String) o);
    }

    public StringPattern matches(String regex) {
        Pattern pattern = Pattern.compile(regex);
        return new StringPattern(condition.and(s -> pattern.matcher(s).matches()));
    }
}
