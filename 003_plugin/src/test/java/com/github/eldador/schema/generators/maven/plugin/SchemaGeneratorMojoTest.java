/*
 * Runs the Maven goal end to end against a temporary directory. The mojo helper builds a goal with
 * the required parameters set and with mapper and differ generation switched off. Each test then
 * changes a few fields before calling execute. The first test reads the written schema and mapper
 * back from disk, and the second checks the message or cause of each IllegalArgumentException the
 * goal throws for a bad parameter.
 */
package com.github.eldador.schema.generators.maven.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SchemaGeneratorMojoTest {
    @TempDir
    Path dir;

    /**
     * The goal as Maven configures it: required parameters set, the rest at their defaults.
     */
    private SchemaGeneratorMojo mojo(String... inputClasses) throws ReflectiveOperationException {
        var mojo = new SchemaGeneratorMojo();
        // inputClasses and packageName are written by reflection because the test cannot assign
        // them directly, unlike the fields set below.
        var inputClassesField = SchemaGeneratorMojo.class.getDeclaredField("inputClasses");
        inputClassesField.setAccessible(true);
        inputClassesField.set(mojo, inputClasses);
        var packageNameField = SchemaGeneratorMojo.class.getDeclaredField("packageName");
        packageNameField.setAccessible(true);
        packageNameField.set(mojo, "ex.schema");
        mojo.protoOutputFilename = "schema.proto";
        mojo.protoSyntax = "proto2";
        // Both output dirs sit under the per-test temp dir, so the tests never share files and
        // need no cleanup.
        mojo.protoOutputDir = dir.resolve("protos").toFile();
        mojo.mappersOutputDir = dir.resolve("mappers").toFile();
        mojo.generateDiffers = false;
        mojo.generateMappers = false;
        return mojo;
    }

    @Test
    void writesTheSchemaAndTheMapperOfTheInputClasses() throws Exception {
        var mojo = mojo("com.github.eldador.schema.example.model.Person");
        mojo.generateMappers = true;
        mojo.mapperPackageName = "ex.mappers";
        mojo.mapperClassname = "PersonMapper";

        mojo.execute();

        var proto = Files.readString(dir.resolve("protos/schema.proto"));
        // The header must come first and in this order: the syntax line, a blank line, then the
        // package from packageName.
        assertTrue(proto.startsWith("syntax = \"proto2\";\n\npackage ex.schema;\n"), proto);
        assertTrue(proto.contains("message Person {\n    optional int32 age = 1;\n"), proto);
        // Without protoOuterClass the outer class is named after the mapper class.
        var mapper = Files.readString(dir.resolve("mappers/ex/mappers/PersonMapper.java"));
        assertTrue(mapper.contains("import ex.schema.PersonMapperOuterClass;"), mapper);
    }

    @Test
    void rejectsParametersTheGoalCannotUse() throws Exception {
        var unknownSyntax = mojo("com.github.eldador.schema.example.model.Person");
        unknownSyntax.protoSyntax = "proto4";
        // Only the syntax value differs from a valid goal, so the exception can come only from the
        // unknown syntax.
        assertThrows(IllegalArgumentException.class, unknownSyntax::execute);

        var noMapperPackage = mojo("com.github.eldador.schema.example.model.Person");
        noMapperPackage.generateMappers = true;
        noMapperPackage.mapperClassname = "PersonMapper";
        assertEquals("generateMappers is true but mapperPackageName was not specified",
                assertThrows(IllegalArgumentException.class, noMapperPackage::execute).getMessage());

        var outputDirIsAFile = mojo("com.github.eldador.schema.example.model.Person");
        // A regular file stands where the proto output dir should be, which hits the
        // exists-but-not-a-dir check rather than directory creation.
        File file = Files.createFile(dir.resolve("file")).toFile();
        outputDirIsAFile.protoOutputDir = file;
        assertEquals("protosOutputDir " + file.getAbsolutePath() + " exists but is not a dir",
                assertThrows(IllegalArgumentException.class, outputDirIsAFile::execute).getMessage());

        var missingClass = mojo("com.github.eldador.schema.example.model.Missing");
        // A class that cannot be loaded surfaces as IllegalArgumentException wrapping the
        // ClassNotFoundException, not as the raw lookup error.
        assertInstanceOf(ClassNotFoundException.class,
                assertThrows(IllegalArgumentException.class, missingClass::execute).getCause());
    }
}
