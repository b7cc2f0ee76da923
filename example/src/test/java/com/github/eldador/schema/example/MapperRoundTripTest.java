/*
 * Runs each test bean through both generated mappers, which have the same static methods, so they
 * are looked up by name. roundTrip calls toProto plus the message name, serializes the result to
 * bytes, parses it back with the message's own parser, then calls fromProto plus the message name.
 * assertRoundTrip needs Lombok equality on the result. The builders below produce fresh, fully
 * populated beans.
 */
package com.github.eldador.schema.example;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.github.eldador.schema.example.mapper.Proto2Mapper;
import com.github.eldador.schema.example.mapper.Proto3Mapper;
import com.github.eldador.schema.example.model.Address;
import com.github.eldador.schema.example.model.AddressList;
import com.github.eldador.schema.example.model.AddressMap;
import com.github.eldador.schema.example.model.Box;
import com.github.eldador.schema.example.model.Circle;
import com.github.eldador.schema.example.model.Color;
import com.github.eldador.schema.example.model.Dog;
import com.github.eldador.schema.example.model.Holder;
import com.github.eldador.schema.example.model.Person;
import com.github.eldador.schema.example.model.Square;
import com.google.protobuf.Message;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Each bean goes through a generated mapper to its proto message, through the wire format, and
 * back, and must come back equal. The mappers are called by name, as both have the same methods.
 */
class MapperRoundTripTest {

    @ParameterizedTest
    @ValueSource(classes = {Proto2Mapper.class, Proto3Mapper.class})
    void mapperKeepsEveryField(Class<?> mapper) throws Exception {
        assertRoundTrip(mapper, "Person", person(Color.GREEN));
        // $UNKNOWN must survive as well as the indexed constants.
        assertRoundTrip(mapper, "Person", person(Color.$UNKNOWN));
        // The Object field is tried with each scalar kind in turn, so each kind needs its own
        // encoding.
        for (Object value : VALUES) {
            assertRoundTrip(mapper, "Holder", holder(value));
        }
        // byte[] is checked on its own because the Object-typed field compares arrays by
        // reference, so a whole-bean equality check would fail.
        var bytesHolder = (Holder) roundTrip(mapper, "Holder", holder(new byte[] {1, 2}));
        assertArrayEquals(new byte[] {1, 2}, (byte[]) bytesHolder.getValue());
        assertRoundTrip(mapper, "AddressList", addressList());
        assertRoundTrip(mapper, "AddressMap", addressMap());
        // A Square goes through the ShapeTypes methods, not through methods named after Square.
        assertRoundTrip(mapper, "ShapeTypes", square());
        assertRoundTrip(mapper, "Box", box());
    }

    private static void assertRoundTrip(Class<?> mapper, String message, Object bean) throws Exception {
        assertEquals(bean, roundTrip(mapper, message, bean));
    }

    private static Object roundTrip(Class<?> mapper, String message, Object bean) throws Exception {
        var proto = (Message) method(mapper, "toProto" + message).invoke(null, bean);
        // Parsing from bytes tests the wire format as well, not only the in-memory message.
        var parsed = proto.getParserForType().parseFrom(proto.toByteArray());
        return method(mapper, "fromProto" + message).invoke(null, parsed);
    }

    private static Method method(Class<?> mapper, String name) {
        // Matches by name only and takes the first hit, ignoring parameter types; a missing method
        // throws NoSuchElementException.
        return Arrays.stream(mapper.getMethods()).filter(method -> method.getName().equals(name)).findFirst().orElseThrow();
    }

    /**
     * The values an Object field can hold, one of each scalar kind.
     */
    private static final List<Object> VALUES = List.of(7, 8L, 1.5d, 2.5f, true, "text");

    private static Person person(Color color) {
        var person = new Person();
        person.setAge(42);
        // 1L << 40 is 1099511627776, beyond int range, so a truncated id would show up.
        person.setId(1L << 40);
        person.setHeight(1.8);
        person.setWeight(70.5f);
        person.setActive(true);
        person.setName("Ada");
        person.setPhoto(new byte[] {1, 2, 3});
        person.setScore(7);
        person.setVisits(9L);
        person.setBalance(-3.25);
        person.setRating(4.5f);
        person.setVerified(false);
        person.setAddress(new Address("Main Street", 12));
        person.setColor(color);
        person.setRank((short) 3);
        // A negative byte checks that the sign survives widening to a wire integer and narrowing
        // back.
        person.setCode((byte) -1);
        return person;
    }

    private static Holder holder(Object value) {
        var holder = new Holder();
        holder.setTags(List.of("a", "b"));
        // Set.of has no fixed iteration order, so the mapped set must be compared as a set.
        holder.setNumbers(Set.of(1, 2, 3));
        holder.setCounters(Map.of("x", 1L, "y", 2L));
        holder.setAddresses(List.of(new Address("A", 1), new Address("B", 2)));
        holder.setAddressByName(Map.of("home", new Address("C", 3)));
        holder.setAddressGroups(List.of(List.of(new Address("D", 4)), List.of(new Address("E", 5), new Address("F", 6))));
        // A Circle and a Square in one list; each must come back as its own subtype.
        holder.setShapes(List.of(circle(), square()));
        holder.setShape(circle());
        holder.setValue(value);
        holder.setBox(box());
        var dog = new Dog();
        dog.setSpecies("canis");
        dog.setBreed("beagle");
        holder.setDog(dog);
        // $UNKNOWN sits inside the list too, not only as a single value.
        holder.setColors(List.of(Color.RED, Color.$UNKNOWN));
        holder.setColorByName(Map.of("leaf", Color.GREEN));
        return holder;
    }

    private static Circle circle() {
        var circle = new Circle();
        circle.setLabel("round");
        circle.setRadius(2.0);
        return circle;
    }

    private static Square square() {
        var square = new Square();
        square.setLabel("edgy");
        square.setSide(3.0);
        return square;
    }

    private static Box<Circle> box() {
        var box = new Box<Circle>();
        box.setContent(circle());
        return box;
    }

    private static AddressList addressList() {
        var list = new AddressList();
        list.add(new Address("G", 7));
        list.add(new Address("H", 8));
        return list;
    }

    private static AddressMap addressMap() {
        var map = new AddressMap();
        map.put("work", new Address("I", 9));
        return map;
    }
}
