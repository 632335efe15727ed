// Stand-in for Minecraft's MutableComponent: a component with styles and appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    /** Translation lookup used by getString (the host sets the active language here; default: the key). */
    public static Function<String, String> language = key -> null;

    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<ChatFormatting> styles = new ArrayList<>();
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public List<ChatFormatting> styles() {
        return styles;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        styles.addAll(List.of(formats));
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder();
        if (literal != null) {
            out.append(literal);
        } else {
            Object[] shown = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                shown[i] = args[i] instanceof Component c ? c.getString() : args[i];
            }
            String pattern = language.apply(key);
            // A missing translation shows the key followed by its arguments as a list, for example
            // key[5]; the game shows only the bare key.
            if (pattern == null) {
                out.append(key);
                if (shown.length > 0) {
                    out.append(List.of(shown));
                }
            } else {
                try {
                    // String.format accepts any Java conversion here, so %d with a number formats;
                    // the game's translations allow only %s, %n$s and %%, and show the raw pattern
                    // for anything else.
                    out.append(String.format(pattern, shown));
                } catch (java.util.IllegalFormatException exception) {
                    out.append(pattern);
                }
            }
        }
        siblings.forEach(sibling -> out.append(sibling.getString()));
        return out.toString();
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(literal, key, args);
        copy.styles.addAll(styles);
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public String toString() {
        return getString();
    }
}
