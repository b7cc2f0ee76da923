/*
 * Runs ProtobufSchemaGenerator end to end on the example model and on small nested classes. The
 * tests assert on the text of schema.proto and of the generated mapper class. generate and context
 * wire every output directory to one JUnit temp directory and fix the package names. After a run,
 * the generator's builder is inspected for node kinds and references. PACKAGES_TO_SKIP is static
 * state that one test changes and restores.
 */
package com.github.eldador.schema.generator.protobuf.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.eldador.schema.example.model.Address;
import com.github.eldador.schema.example.model.AddressList;
import com.github.eldador.schema.example.model.AddressMap;
import com.github.eldador.schema.example.model.Box;
import com.github.eldador.schema.example.model.Color;
import com.github.eldador.schema.example.model.Dog;
import com.github.eldador.schema.example.model.Holder;
import com.github.eldador.schema.example.model.Person;
import com.github.eldador.schema.example.model.Shape;
import com.github.eldador.schema.generator.annotations.SchemaItem;
import com.github.eldador.schema.generator.api.ProtobufSchemaGeneratorContext;
import com.github.eldador.schema.generator.protobuf.impl.ProtobufSchemaGenerator.ProtoSyntax;
import com.github.eldador.schema.generator.protobuf.impl.skipped.SkippedBase;
import com.github.eldador.schema.generator.protobuf.model.nodes.messages.AbstractSyntheticMessageNode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProtobufSchemaGeneratorTest {
    /**
     * Holder comes before Box: a built Box would stand for every Box&lt;T&gt;, which then gets no message
     * of its own.
     */
    static final List<Class<?>> EXAMPLE_CLASSES = List.of(Color.class, Person.class, Shape.class, Dog.class,
            AddressList.class, AddressMap.class, Holder.class, Box.class);

    /**
     * JUnit injects a fresh directory for each test method, so every generate call writes into an
     * empty folder.
     */
    @TempDir
    Path dir;

    @Test
    void writesOneMessageOrEnumForEachRenderedNodeWithTheFieldNumbersOfSchemaItem() throws IOException {
        var generator = new ProtobufSchemaGenerator(ProtoSyntax.PROTO3);
        var proto = generate(generator, EXAMPLE_CLASSES, false);

        // The header is the syntax line, a blank line, then the package taken from packageName().
        assertTrue(proto.startsWith("syntax = \"proto3\";\n\npackage ex.schema;\n"), proto);
        // The enum's unknown value comes first with number 0. The mapper test maps the Java
        // $UNKNOWN constant to COLOR_UNKNOWN.
        assertContains(proto, "enum Color {\n    COLOR_UNKNOWN = 0;\n    RED = 1;\n    GREEN = 2;\n}");
        // Under proto3, scalar fields still get the optional label, because isOptional is true for
        // any field that is not iterable.
        assertContains(proto, "message Address {\n    optional string street = 1;\n    optional int32 number = 2;\n}");
        // Boxed and primitive fields map alike. rank and code, at 15 and 16, are short and byte
        // fields, and both become int32.
        assertContains(proto, "    optional int32 age = 1;\n    optional int64 id = 2;\n    optional double height = 3;\n"
                + "    optional float weight = 4;\n    optional bool active = 5;\n    optional string name = 6;\n"
                + "    optional bytes photo = 7;\n    optional int32 score = 8;\n    optional int64 visits = 9;\n"
                + "    optional double balance = 10;\n    optional float rating = 11;\n    optional bool verified = 12;\n"
                + "    optional Address address = 13;\n    optional Color color = 14;\n"
                + "    optional int32 rank = 15;\n    optional int32 code = 16;\n}");
        // Each oneof alternative takes its class's number, Square 6 and Circle 5. The alternatives
        // are not sorted by number.
        assertContains(proto, "message ShapeTypes {\n    oneof value {\n        Square square = 6;\n        Circle circle = 5;\n    }\n}");
        // The fields are not reordered by number: radius 2 is written before label 1.
        assertContains(proto, "message Circle {\n    optional double radius = 2;\n    optional string label = 1;\n}");
        // The composed superclass becomes a single field, animal = 7, with no label under proto3.
        assertContains(proto, "message Dog {\n    Animal animal = 7;\n    optional string breed = 1;\n}");
        // A list subclass gets one _items field. MoreAddresses below, with modelIndex 4, shows
        // that this number comes from the class's SchemaItem.
        assertContains(proto, "message AddressList {\n    repeated Address _items = 9;\n}");
        assertContains(proto, "message AddressMap {\n    map<string, Address> _items = 10;\n}");
        assertContains(proto, "message AddressTypes {\n    oneof value {\n        Address address = 2;\n    }\n}");
        // The synthetic list of the oneof uses items number 10, the same fixed number the scalar
        // collection builder uses.
        assertContains(proto, "message ListOfAddressTypes {\n    repeated AddressTypes _items = 10;\n}");
        // The Object field resolves to ObjectMessageNodeBuilder's message, with one field for each
        // entry of VALUE_TYPES, numbered 1 to 7.
        assertContains(proto, "message _PrimitiveTypes {\n    oneof value {\n        int32 int32Value = 1;\n        int64 int64Value = 2;\n"
                + "        double doubleValue = 3;\n        float floatValue = 4;\n        bool boolValue = 5;\n"
                + "        string stringValue = 6;\n        bytes bytesValue = 7;\n    }\n}");
        // The raw Box and its Circle parameterization each get their own message.
        assertContains(proto, "message Box {\n    optional ShapeTypes content = 1;\n}");
        assertContains(proto, "message BoxWithTypesOfCircleTypes {\n    optional ShapeTypes content = 1;\n}");
        // This covers scalar lists, a scalar map, oneof lists and maps, a nested list, Object, a
        // generic parameterization and enum lists and maps. Numbers 9 and 10 are absent from
        // Holder.
        assertContains(proto, "message Holder {\n    repeated string tags = 1;\n    repeated int32 numbers = 2;\n"
                + "    map<string, int64> counters = 3;\n    repeated AddressTypes addresses = 4;\n"
                + "    map<string, AddressTypes> addressByName = 5;\n    repeated ListOfAddressTypes addressGroups = 6;\n"
                + "    repeated ShapeTypes shapes = 7;\n    optional ShapeTypes shape = 8;\n    optional _PrimitiveTypes value = 11;\n"
                + "    optional BoxWithTypesOfCircleTypes box = 12;\n    optional Dog dog = 13;\n"
                + "    repeated Color colors = 14;\n    map<string, Color> colorByName = 15;\n}");
        // Transient fields, fields of the composed superclass and abstract classes are not written.
        assertFalse(proto.contains("password") || proto.contains("species = 1;\n    optional string breed")
                || proto.contains("message Shape {"), proto);
        // Splitting on a newline followed by "message " or "enum " gives one more piece than there
        // are declarations, so 18 messages and enums are expected.
        assertEquals(18, proto.split("\n(message|enum) ").length - 1, proto);

        // Every builder of MessageNodeBuilder has made a node of its kind.
        Set<String> nodeKinds = generator.builder.getMessageNodes().values().stream()
                .map(node -> node.getClass().getSimpleName()).collect(Collectors.toSet());
        // The set holds only class names, so it proves that each kind appears at least once, not
        // how many of each.
        assertEquals(Set.of("EnumMessageNode", "JavaBeanMessageNode", "OneOfSyntheticMessageNode", "ObjectMessageNode",
                "ProtoPrimitiveMessageNode", "ProtoPrimitiveCollectionMessageNode", "ProtoPrimitiveMapMessageNode",
                "CollectionMessageNode", "MapMessageNode", "GenericMessageNode"), nodeKinds);
        // The items of a map of scalars are its values.
        assertEquals("java.lang.Long", generator.builder.findNode("MapOfInt64").getBeanItemJavaType());
    }

    @Test
    void labelsFollowTheSyntax() throws IOException {
        // PROTO2 changes only the labels. The Dog and Holder messages are otherwise built the same
        // way.
        var proto2 = generate(new ProtobufSchemaGenerator(ProtoSyntax.PROTO2), List.of(Dog.class, Holder.class), false);

        assertTrue(proto2.startsWith("syntax = \"proto2\";"), proto2);
        // A composed superclass is optional only under proto2; repeated and map fields take no label.
        assertContains(proto2, "message Dog {\n    optional Animal animal = 7;\n");
        // Repeated and map fields stay unlabelled even under proto2, because isOptional is false
        // for iterable attributes.
        assertContains(proto2, "    repeated string tags = 1;\n    repeated int32 numbers = 2;\n    map<string, int64> counters = 3;\n");
    }

    @Test
    void writesTheMapperClassIntoItsPackage() throws IOException {
        generate(new ProtobufSchemaGenerator(), EXAMPLE_CLASSES, true);

        // The path is the mapper package with its dots as directories, plus mapperClassname and
        // .java.
        var mapper = Files.readString(dir.resolve("ex/mappers/ExampleMapper.java"));
        // The outer class Schema comes from protoOuterClass, under the proto package.
        assertTrue(mapper.startsWith("package ex.mappers;\n\nimport ex.schema.Schema;\n"), mapper);
        assertContains(mapper, "public final class ExampleMapper {");
        // Bean types are written fully qualified, while proto types go through the outer class.
        assertContains(mapper, "    public static Schema.Holder toProtoHolder(com.github.eldador.schema.example.model.Holder bean) {");
        assertContains(mapper, "    public static com.github.eldador.schema.example.model.Holder fromProtoHolder(Schema.Holder proto) {");
        for (String method : List.of("toProtoColor(", "toProtoShapeTypes(", "toProtoAddressTypes(", "toProtoDog(", "toProtoAnimal(",
                "toProtoAddressList(", "toProtoAddressMap(", "toProto_PrimitiveTypes(", "toProtoBox(",
                "toProtoBoxWithTypesOfCircleTypes(", "listOfAddressTypesToProtoListOfAddressTypes(")) {
            assertContains(mapper, " " + method);
        }
        // Scalars: primitives are not checked for null, a boolean is read with is..., bytes go through
        // ByteString, short and byte are narrowed from int32.
        assertContains(mapper, "        builder.setAge(bean.getAge());\n        builder.setId(bean.getId());");
        // A boolean field is read with its is... getter.
        assertContains(mapper, "        builder.setActive(bean.isActive());");
        assertContains(mapper, "builder.setPhoto(com.google.protobuf.ByteString.copyFrom(bean.getPhoto()));");
        assertContains(mapper, "bean.setPhoto(proto.getPhoto().toByteArray());");
        // The casts are needed because short and byte fields are carried as int32.
        assertContains(mapper, "bean.setRank((short) proto.getRank());");
        assertContains(mapper, "bean.setCode((byte) proto.getCode());");
        // A composed superclass is written from the bean itself and read back into it.
        assertContains(mapper, "builder.setAnimal(toProtoAnimal(bean));");
        assertContains(mapper, "fromProtoAnimalFields(proto.getAnimal(), bean);");
        // The items of a list subclass are the bean itself; enum items go through the enum's methods.
        assertContains(mapper, "        for (var item : bean) {\n            builder.addItems(toProtoAddress(item));");
        assertContains(mapper, "builder.addColors(toProtoColor(item));");
        assertContains(mapper, "java.util.Set<java.lang.Integer> values = new java.util.HashSet<>();");
        assertContains(mapper, "            case $UNKNOWN:\n                return Schema.Color.COLOR_UNKNOWN;");
        // An abstract base maps to its oneof by an instanceof check for each concrete class.
        assertContains(mapper, "        if (bean instanceof com.github.eldador.schema.example.model.Square) {\n"
                + "            return builder.setSquare(toProtoSquare((com.github.eldador.schema.example.model.Square) bean)).build();");
    }

    @Test
    void enumWithoutUnknownValueIsRejected() {
        // NoUnknown has no $UNKNOWN constant, so building its proto enum fails.
        var exception = assertThrows(UnsupportedOperationException.class,
                () -> generate(new ProtobufSchemaGenerator(), List.of(NoUnknown.class), false));
        assertEquals("Enum " + NoUnknown.class.getName() + " does not define a $UNKNOWN value", exception.getMessage());
    }

    @Test
    void includedFieldWithoutSchemaItemIsRejected() {
        // The field count has no SchemaItem, so the class is rejected.
        var exception = assertThrows(IllegalArgumentException.class,
                () -> generate(new ProtobufSchemaGenerator(), List.of(UnannotatedField.class), false));
        assertTrue(exception.getMessage().startsWith("No schema item found on object - schema item must be specified "
                + "with model index on element count of type " + UnannotatedField.class.getName()), exception.getMessage());
    }

    @Test
    void mappersNeedAClassname() {
        // Mappers are requested here but mapperClassname is null, so generateSchema throws
        // IllegalArgumentException.
        var exception = assertThrows(IllegalArgumentException.class, () -> new ProtobufSchemaGenerator().generateSchema(
                context(List.of(Color.class), true, null)));
        assertEquals("To generate mappers, mapperClassname() must be specified", exception.getMessage());
    }

    @Test
    void fieldsFilterLeavesOutStaticFieldsUnannotatedClassesAndSkippedPackages() throws IOException {
        // Unannotated lacks a class-level SchemaItem, so it is left out even though its field is
        // annotated. The static CONSTANT is dropped as well.
        var proto = generate(new ProtobufSchemaGenerator(), List.of(Unannotated.class, WithStatic.class), false);
        assertFalse(proto.contains("Unannotated") || proto.contains("CONSTANT"), proto);
        // The '$' of a nested class name becomes "Dollar". For example,
        // ProtobufSchemaGeneratorTest$WithStatic gives
        // ProtobufSchemaGeneratorTestDollarWithStatic.
        assertContains(proto, "message ProtobufSchemaGeneratorTestDollarWithStatic {\n    optional string name = 1;\n}");

        // Fields declared in a class of a skipped package are left out, so their missing
        // SchemaItem is not an error.
        assertThrows(IllegalArgumentException.class,
                () -> generate(new ProtobufSchemaGenerator(), List.of(SkippedChild.class), false));
        // PACKAGES_TO_SKIP is static and shared by every generator, so the finally block restores
        // it for later tests.
        ProtobufSchemaGenerator.PACKAGES_TO_SKIP.add(SkippedBase.class.getPackageName());
        try {
            assertContains(generate(new ProtobufSchemaGenerator(), List.of(SkippedChild.class), false),
                    "message ProtobufSchemaGeneratorTestDollarSkippedChild {\n    optional int32 own = 1;\n}");
        } finally {
            ProtobufSchemaGenerator.PACKAGES_TO_SKIP.remove(SkippedBase.class.getPackageName());
        }
    }

    @Test
    void buildsGenericClassesInterfacesAndSubclassesOfListClasses() throws IOException {
        var generator = new ProtobufSchemaGenerator(ProtoSyntax.PROTO3);
        var proto = generate(generator, List.of(Pair.class, Garage.class, MoreAddresses.class), false);

        // Each type parameter's bound node is referenced by the generic class.
        var pair = generator.builder.findNode(Pair.class.getName());
        // Pair's A is bounded by List<Address>, which gives ListOfAddressTypes. B is unbounded, so
        // its bound Object gives _PrimitiveTypes. Both nodes record pair as a referencing node.
        assertTrue(((AbstractSyntheticMessageNode) generator.builder.findNode("ListOfAddressTypes")).getReferencedNodes().contains(pair));
        assertTrue(((AbstractSyntheticMessageNode) generator.builder.findNode("_PrimitiveTypes")).getReferencedNodes().contains(pair));
        // The implementations of an interface make its oneof.
        assertContains(proto, "message ProtobufSchemaGeneratorTestDollarVehicleTypes {\n    oneof value {\n"
                + "        ProtobufSchemaGeneratorTestDollarCar protobufSchemaGeneratorTestDollarCar = 3;\n    }\n}");
        // Garage's field typed as the interface points at the interface's oneof message.
        assertContains(proto, "optional ProtobufSchemaGeneratorTestDollarVehicleTypes vehicle = 1;");
        // The items of a list class come from the list class it extends.
        assertContains(proto, "message ProtobufSchemaGeneratorTestDollarMoreAddresses {\n    repeated Address _items = 4;\n}");
    }

    private String generate(ProtobufSchemaGenerator generator, List<Class<?>> classes, boolean mappers) throws IOException {
        // Every run passes "ExampleMapper" as the class name. Only the mappers flag varies.
        generator.generateSchema(context(classes, mappers, "ExampleMapper"));
        // The file name matches outputFilename() in the context.
        return Files.readString(dir.resolve("schema.proto"));
    }

    private ProtobufSchemaGeneratorContext context(List<Class<?>> classes, boolean mappers, String mapperClassname) {
        // All three output directories resolve to the same temp directory, so protos and mappers
        // land side by side.
        return new ProtobufSchemaGeneratorContext() {
            @Override
            public List<Class<?>> getClasses() {
                return classes;
            }

            @Override
            public File getProtosOutputDir() {
                return dir.toFile();
            }

            @Override
            public File getDiffersOutputDir() {
                return dir.toFile();
            }

            @Override
            public File getMappersOutputDir() {
                return dir.toFile();
            }

            @Override
            public String packageName() {
                return "ex.schema";
            }

            @Override
            public String outputFilename() {
                return "schema.proto";
            }

            @Override
            public boolean generateMappers() {
                return mappers;
            }

            @Override
            public String protoOuterClass() {
                return "Schema";
            }

            @Override
            public String mapperPackageName() {
                return "ex.mappers";
            }

            @Override
            public String mapperClassname() {
                return mapperClassname;
            }
        };
    }

    static void assertContains(String text, String expected) {
        // The failure message is built by a supplier only when the assertion fails.
        assertTrue(text.contains(expected), () -> "Expected\n" + expected + "\nin\n" + text);
    }

    /**
     * This enum declares only ONE, so it has no $UNKNOWN value.
     */
    @SchemaItem(modelIndex = 1)
    enum NoUnknown {
        @SchemaItem(modelIndex = 1)
        ONE
    }

    @SchemaItem(modelIndex = 1)
    static class UnannotatedField {
        /**
         * The included field count has no SchemaItem, which triggers the rejection in
         * includedFieldWithoutSchemaItemIsRejected.
         */
        int count;
    }

    static class Unannotated {
        @SchemaItem(modelIndex = 1)
        String name;
    }

    @SchemaItem(modelIndex = 1)
    static class WithStatic {
        /**
         * This static field carries no SchemaItem and is filtered out rather than rejected.
         */
        static final String CONSTANT = "c";
        @SchemaItem(modelIndex = 1)
        String name;
    }

    /**
     * A has a class bound and B has none, so this class exercises both outcomes of
     * TypeVariableMessageNodeBuilder.
     */
    @SchemaItem(modelIndex = 1)
    static class Pair<A extends List<Address>, B> {
        @SchemaItem(modelIndex = 1)
        A first;
        @SchemaItem(modelIndex = 2)
        B second;
    }

    @SchemaItem(modelIndex = 1)
    interface Vehicle {
    }

    /**
     * Car's modelIndex 3 becomes its field number inside VehicleTypes.
     */
    @SchemaItem(modelIndex = 3)
    static class Car implements Vehicle {
        @SchemaItem(modelIndex = 1)
        String plate;
    }

    @SchemaItem(modelIndex = 2)
    static class Garage {
        @SchemaItem(modelIndex = 1)
        Vehicle vehicle;
    }

    /**
     * No fields are declared here: the items come from AddressList, and modelIndex 4 becomes the
     * _items number.
     */
    @SchemaItem(modelIndex = 4)
    static class MoreAddresses extends AddressList {
    }

    /**
     * SkippedBase sits in another package. Its fields are left out only while that package is in
     * PACKAGES_TO_SKIP.
     */
    @SchemaItem(modelIndex = 1)
    static class SkippedChild extends SkippedBase {
        @SchemaItem(modelIndex = 1)
        int own;
    }
}
