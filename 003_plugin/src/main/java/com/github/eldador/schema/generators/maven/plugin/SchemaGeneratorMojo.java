/*
 * A Maven goal, bound by default to generate-sources, that wraps its configured parameters in a
 * ProtobufSchemaGeneratorContext and passes that context to ProtobufSchemaGenerator. The context
 * is an anonymous class that reads the mojo's fields only when the generator calls its methods.
 * Because of that, class loading, the mapper package check and output directory creation all
 * happen during generateSchema, not up front. An IOException from generation becomes a
 * MojoFailureException, while IllegalArgumentExceptions thrown by context methods propagate
 * unchanged.
 */
package com.github.eldador.schema.generators.maven.plugin;

import com.github.eldador.schema.generator.api.ProtobufSchemaGeneratorContext;
import com.github.eldador.schema.generator.protobuf.impl.ProtobufSchemaGenerator;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.codehaus.plexus.util.StringUtils;

@Mojo(name = "generate-schemas", defaultPhase = LifecyclePhase.GENERATE_SOURCES)
public class SchemaGeneratorMojo extends AbstractMojo {

    /**
     * Each name is resolved with Class.forName, so every class must be loadable by this mojo's
     * class loader.
     */
    @Parameter(required = true)
    private String[] inputClasses;

    /**
     * Returned by both protoPackageName() and packageName().
     */
    @Parameter(required = true) // will also be used as package name for schema
    private String packageName;

    @Parameter(required = true)
    String protoOutputFilename;

    /**
     * Upper-cased and passed to ProtoSyntax.valueOf, so "proto2" looks up PROTO2; a name with no
     * matching constant throws IllegalArgumentException before anything is generated.
     */
    @Parameter(required = true, defaultValue = "proto2")
    String protoSyntax;

    @Parameter(defaultValue = "${project.build.directory}/generated-protos")
    File protoOutputDir;

    @Parameter(defaultValue = "${project.build.directory}/generated-differs")
    File differsOutputDir;

    @Parameter(defaultValue = "${project.build.directory}/generated-mappers")
    File mappersOutputDir;

    /**
     * Auto-unboxed by generateDiffers() in the context, so the default keeps it non-null.
     */
    @Parameter(defaultValue = "false")
    Boolean generateDiffers;

    @Parameter(defaultValue = "false")
    Boolean generateMappers;

    @Parameter
    String mapperClassname;

    @Parameter
    String protoOuterClass;

    @Parameter
    String mapperPackageName;


    @Override
    public void execute() throws MojoFailureException {
        final Log log = getLog();
        ProtobufSchemaGeneratorContext context = new ProtobufSchemaGeneratorContext() {
            @Override
            public String protoPackageName() {
                return packageName;
            }

            @Override
            public String protoOuterClass() {
                // Derives the name from mapperClassname when unset or empty, for example "Person"
                // gives "PersonOuterClass".
                if (StringUtils.isEmpty(protoOuterClass)) {
                    return String.format("%sOuterClass", mapperClassname);
                }
                return protoOuterClass;
            }

            @Override
            public String mapperPackageName() {
                // The check runs only when the generator asks for the mapper package, not when the
                // goal starts.
                if (generateMappers && StringUtils.isEmpty(mapperPackageName)) {
                    log.error("generateMappers is true but mapperPackageName was not specified");
                    throw new IllegalArgumentException("generateMappers is true but mapperPackageName was not specified");
                }
                return mapperPackageName;
            }

            @Override
            public String packageName() {
                return packageName;
            }

            @Override
            public String outputFilename() {
                return protoOutputFilename;
            }

            @Override
            public boolean generateDiffers() {
                return generateDiffers;
            }

            @Override
            public boolean generateMappers() {
                return generateMappers;
            }

            @Override
            public String mapperClassname() {
                // An empty string is normalised to null, so callers see only null or a real name.
                return "".equals(mapperClassname) ? null : mapperClassname;
            }

            @Override
            public List<Class<?>> getClasses() {
                // Classes are resolved again on every call; one unknown name aborts the whole list
                // with an IllegalArgumentException wrapping the ClassNotFoundException.
                return Arrays.stream(inputClasses).map(s -> {
                    try {
                        return Class.forName(s);
                    } catch (ClassNotFoundException e) {
                        log.error("Class not found ", e);
                        throw new IllegalArgumentException(e);
                    }
                }).collect(Collectors.toList());
            }

            @Override
            public File getDiffersOutputDir() throws IOException {
                // Each getter validates, and if needed creates, its directory on every call, so a
                // directory exists before the generator writes into it.
                validateOutputDir("differsOutputDir", differsOutputDir);
                return differsOutputDir;
            }

            @Override
            public File getMappersOutputDir() throws IOException {
                validateOutputDir("mappersOutputDir", mappersOutputDir);
                return mappersOutputDir;
            }

            @Override
            public File getProtosOutputDir() throws IOException {
                validateOutputDir("protosOutputDir", protoOutputDir);
                return protoOutputDir;
            }
        };

        ProtobufSchemaGenerator schemaGenerator = new ProtobufSchemaGenerator(ProtobufSchemaGenerator.ProtoSyntax.valueOf(protoSyntax.toUpperCase()));
        try {
            // The path is joined with "/" only for this debug message; generation itself takes the
            // directory and filename from the context.
            log.debug("Generated schemas will be written to " + protoOutputDir.getAbsolutePath().concat("/").concat(protoOutputFilename));
            schemaGenerator.generateSchema(context);
        } catch (IOException e) {
            log.error("Could not generate schema", e);
            throw new MojoFailureException(e.getMessage());
        }
    }

    /**
     * Throws if the path exists as a regular file; otherwise creates it, including missing
     * parents, and forceMkdir's IOException reaches the generator's caller.
     */
    private void validateOutputDir(String parameter, File outputDir) throws IOException {
        if (outputDir.exists() && !outputDir.isDirectory()) {
            throw new IllegalArgumentException(parameter + " " + outputDir.getAbsolutePath() + " exists but is not a dir");
        }
        if (!outputDir.exists()) {
            FileUtils.forceMkdir(outputDir);
        }
    }
}
