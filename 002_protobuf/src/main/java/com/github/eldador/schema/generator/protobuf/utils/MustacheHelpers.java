package com.github.eldador.schema.generator.protobuf.utils;

import com.github.jknack.handlebars.Context;
import com.github.jknack.handlebars.Handlebars;
import com.github.jknack.handlebars.Options;

import java.io.IOException;

import org.springframework.util.StringUtils;

/**
 * Helpers the templates call, registered with Handlebars.registerHelpers.
 */
public final class MustacheHelpers {
    private MustacheHelpers() {
    }

    /**
     * Renders the named template with the current context, e.g. {{render modelTemplate}} for a
     * node. Hash arguments are added to the context, e.g. {{render templateName toProto=true}}.
     */
    public static CharSequence render(String templateName, Options options) throws IOException {
        Context context = options.hash.isEmpty() ? options.context
                : Context.newBuilder(options.context, options.context.model()).combine(options.hash).build();
        return new Handlebars.SafeString(options.handlebars.compile(templateName).apply(context));
    }

    public static CharSequence uncapitalize(String value, Options options) {
        return StringUtils.uncapitalize(value);
    }
}
