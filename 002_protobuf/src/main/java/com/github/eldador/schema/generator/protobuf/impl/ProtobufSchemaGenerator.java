/*
 * Turns a list of Java classes into a protobuf schema file and, when asked, one Java mapper class.
 * generateSchema feeds each class into a fresh MessageNodeBuilder under the chosen syntax, then
 * packs the built nodes, package name and syntax into one render map for a Handlebars template.
 * The mapper path adds mapper models and config to that same map and renders a second template.
 * writeMapperFiles reads the mapperConfig field, so it must run after getMapperConfig has set it.
 */
package com.github.eldador.schema.generator.protobuf.impl;

import com.github.jknack.handlebars.Context;
import com.github.jknack.handlebars.Handlebars;
import com.github.jknack.handlebars.Template;
import com.github.jknack.handlebars.context.JavaBeanValueResolver;
import com.github.jknack.handlebars.context.MapValueResolver;
import com.github.jknack.handlebars.context.MethodValueResolver;
import com.github.jknack.handlebars.helper.ConditionalHelpers;
import com.github.jknack.handlebars.helper.StringHelpers;
import com.github.jknack.handlebars.io.ClassPathTemplateLoader;
import com.github.eldador.schema.generator.api.ProtobufSchemaGeneratorContext;
import com.github.eldador.schema.generator.api.SchemaGenerator;
import com.github.eldador.schema.generator.protobuf.mappercodegen.MapperCodegenModelFactory;
import com.github.eldador.schema.generator.protobuf.mappercodegen.MapperConfig;
import com.github.eldador.schema.generator.protobuf.model.MessageNodeBuilder;
import com.github.eldador.schema.generator.protobuf.model.nodes.TypeNode;
import com.github.eldador.schema.generator.protobuf.utils.MustacheHelpers;
import com.google.common.annotations.VisibleForTesting;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.NonNull;
import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

/**
 * Usage:
 * new ProtobufSchemaGenerator().generateSchema(generatorContext)
 */
@Slf4j
public class ProtobufSchemaGenerator implements SchemaGenerator {
    /**
     * Public and mutable, so callers can add package names; the static block seeds it with one
     * logging package.
     */
    public static final Set<String> PACKAGES_TO_SKIP = new HashSet<>();
    static {
        PACKAGES_TO_SKIP.add("org.slf4j");
    }

    /**
     * Passed to every node build and reaching the templates as a lowercased name and the isProto2
     * flag.
     */
    public enum ProtoSyntax {
        PROTO2,
        PROTO3
    }

    private static final String ABSTRACT_CLASS_ATTRIBUTE_WRAPPER_SUFFIX = "Attributes";
    public static final String PRIMITIVE_TYPE = "_PrimitiveType";

    private final ProtoSyntax syntax;
    public static final String REPEATED = "repeated ";
    /**
     * Set by getMapperConfig during generateMappers and read by writeMapperFiles; it stays null
     * until mappers are generated.
     */
    private MapperConfig mapperConfig;

    /**
     * Replaced on every generateSchema call, so nodes from one run never carry into the next; kept
     * as a field so tests can inspect it.
     */
    @VisibleForTesting
    MessageNodeBuilder builder;

    public ProtobufSchemaGenerator(ProtoSyntax syntax) {
        this.syntax = syntax;
    }

    public ProtobufSchemaGenerator() {
        this(ProtoSyntax.PROTO3);
    }

    /**
     * This method will generate the proto definitions
     * @param protoContext - query the {@link ProtobufSchemaGeneratorContext} for the list of classes for model generation, any other properties to set for the proto file
     */
    public void generateSchema(@NonNull ProtobufSchemaGeneratorContext protoContext) throws IOException {
        log.trace("Generating protobuf definitions");
        // Build the message nodes for all classes
        builder = new MessageNodeBuilder();
        List<Class<?>> classes = protoContext.getClasses();
        for (Class<?> clazz : classes) {
            // Each class enters as a TypeNode named by its fully qualified name, built with this
            // generator's syntax.
            builder.build(new TypeNode(clazz.getName(), clazz), this.syntax);
        }

        // Render the proto schema and mappers
        final Map<String, Object> renderContext = getRenderContext(protoContext, builder, syntax);
        // The proto file is written before any mapper data is added to the render map, so the
        // model template never sees mapperModels or mapperConfig.
        writeModelFile(protoContext, renderContext);

        if (protoContext.generateMappers()) {
            generateMappers(protoContext, builder, renderContext);
        }
    }

    /**
     * Builds the keys the model template reads: models, packageName, syntax as "proto3" for
     * PROTO3, and isProto2 as a boolean.
     */
    public Map<String, Object> getRenderContext(ProtobufSchemaGeneratorContext protoContext, MessageNodeBuilder builder, ProtoSyntax syntax) {
        final Map<String, Object> renderContext = new HashMap<>();
        renderContext.put("models", builder.getMessageNodes().values());
        renderContext.put("packageName", protoContext.packageName());
        renderContext.put("syntax", syntax.name().toLowerCase());
        renderContext.put("isProto2", syntax == ProtoSyntax.PROTO2);
        return renderContext;
    }

    /**
     * SneakyThrows lets the IOException from writeMapperFiles escape even though this method
     * declares none.
     */
    @SneakyThrows
    private void generateMappers(ProtobufSchemaGeneratorContext protoContext, MessageNodeBuilder builder, Map<String, Object> renderContext) {
        if (protoContext.generateMappers()) {
            mapperConfig = getMapperConfig(protoContext);
            MapperCodegenModelFactory factory = new MapperCodegenModelFactory(mapperConfig, builder);
            // Adds to the map already used for the proto file, which has been written by now.
            renderContext.put("mapperModels", factory.getMapperCodegenModels());
            renderContext.put("mapperConfig", mapperConfig);

            String mapperFilePath = protoContext.getMappersOutputDir().getAbsolutePath();
            log.debug("Mapper files will be located at {}", mapperFilePath);
            File javaOutputDir = Paths.get(mapperFilePath).toFile();
            writeMapperFiles(protoContext, javaOutputDir, renderContext);
        }
    }

    /**
     * Copies the four mapper settings from the context into a new MapperConfig and also stores it
     * in the field that writeMapperFiles checks.
     */
    private MapperConfig getMapperConfig(ProtobufSchemaGeneratorContext protoContext) {
        mapperConfig = new MapperConfig();
        mapperConfig.setClassname(protoContext.mapperClassname());
        mapperConfig.setPackageName(protoContext.mapperPackageName());
        mapperConfig.setProtoPackageName(protoContext.protoPackageName());
        mapperConfig.setProtoOuterClassname(protoContext.protoOuterClass());
        return mapperConfig;
    }

    /**
     * Creates the dirs for mappers (if not already exists). Builds a mustache template on the fly, and writes the content to java files
     * @param javaOutputDir - output dir where Java classes will be generated
     */
    private void writeMapperFiles(ProtobufSchemaGeneratorContext protoContext, File javaOutputDir, Map<String, Object> renderContext) throws IOException {
        final String packageName = protoContext.mapperPackageName();
        // A package such as a.b.c becomes the nested dirs a/b/c under the output dir, using the
        // platform separator.
        final File javaMapperFileLocation = getJavaFileLocation(javaOutputDir, packageName);

        log.debug(">>> Writing java files to {}", javaMapperFileLocation.getAbsolutePath());

        // Create output dir
        createDirs(javaMapperFileLocation);

        // The class name is checked only after the package dirs exist; without a name no file is
        // written.
        if (mapperConfig.getClassname() == null) {
            throw new IllegalArgumentException("To generate mappers, mapperClassname() must be specified");
        }

        final File javaFile = new File(javaMapperFileLocation, protoContext.mapperClassname().concat(".java"));
        writeFile(renderContext, javaFile, "/mappers2/mapperCodegen");
    }

    private File getJavaFileLocation(File javaOutputDir, String packageName) {
        return new File(javaOutputDir, packageName.replace(".", File.separator));
    }

    /**
     * Does nothing when the dir already exists; otherwise mkdirs also creates missing parents and
     * a false return becomes an IllegalArgumentException.
     */
    private void createDirs(File javaOutputDir) {
        final String outputDir = javaOutputDir.getAbsolutePath();
        log.error("Creating output dirs at " + outputDir);
        if (!new File(outputDir).exists()) {
            if (!javaOutputDir.mkdirs()) {
                throw new IllegalArgumentException("Could not create directory for class " + javaOutputDir);
            }
        }
    }

    private void writeModelFile(ProtobufSchemaGeneratorContext context, Map<String, Object> renderContext) throws IOException {
        // Write the file
        File protoFile = new File(context.getProtosOutputDir(), context.outputFilename());
        // The proto file goes straight into the protos output dir under the configured file name;
        // no dirs are created for it here.
        writeFile(renderContext, protoFile, "/models2/model");
    }

    /**
     * Opens the output file first, so it is created or truncated before the template is compiled;
     * try-with-resources closes the writer even if rendering fails.
     */
    private void writeFile(Map<String, Object> renderContext, File outputFile, String templateFile) throws IOException {
        try(Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFile)))) {
            // Names resolve under /templates with a .mustache suffix, so "/models2/model" loads
            // /templates/models2/model.mustache from the classpath.
            final ClassPathTemplateLoader templateLoader = new ClassPathTemplateLoader("/templates", ".mustache");
            final Handlebars handlebars = new Handlebars(templateLoader);
            handlebars.registerHelpers(MustacheHelpers.class);
            handlebars.registerHelpers(ConditionalHelpers.class);
            handlebars.registerHelpers(StringHelpers.class);
            Template template = handlebars.compile(templateFile);

            log.debug("Writing proto file {}", outputFile.getAbsolutePath());
            // Values are looked up as map keys, then JavaBean getters, then public methods, so
            // templates reach both render map entries and node properties.
            Context context = Context.newBuilder(renderContext).resolver(MapValueResolver.INSTANCE,
                    JavaBeanValueResolver.INSTANCE,
                    MethodValueResolver.INSTANCE).build();

            writer.write(template.apply(context));
        }
    }
}
