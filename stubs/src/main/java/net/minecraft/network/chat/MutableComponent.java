package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.locale.Language;

/** Stand-in for Minecraft's MutableComponent: a literal or a translation key with arguments. */
public class MutableComponent implements Component {
    private static final Pattern ARGUMENT = Pattern.compile("%(?:(\\d+)\\$)?([s%])");

    /**
     * Keeps no Style, so this stub has none of the colours, click events or hover events that
     * Minecraft's components carry.
     */
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String sibling) {
        return append(Component.literal(sibling));
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, key, args);
        copy.siblings.addAll(siblings);
        return copy;
    }

    /** Resolves the key through the language files; "%s" takes the next argument, "%2$s" the second. */
    @Override
    public String getString() {
        StringBuilder result = new StringBuilder();
        if (key == null) {
            result.append(text);
        } else {
            Matcher matcher = ARGUMENT.matcher(Language.getInstance().getOrDefault(key));
            int next = 0;
            while (matcher.find()) {
                String replacement = "%";
                if (matcher.group(2).equals("s")) {
                    int index = matcher.group(1) == null ? next++ : Integer.parseInt(matcher.group(1)) - 1;
                    Object arg = index < args.length ? args[index] : "";
                    replacement = arg instanceof Component component ? component.getString() : String.valueOf(arg);
                }
                matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
            }
            matcher.appendTail(result);
        }
        siblings.forEach(sibling -> result.append(sibling.getString()));
        return result.toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
