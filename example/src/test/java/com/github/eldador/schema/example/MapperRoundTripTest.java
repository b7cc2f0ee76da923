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
import com.github.eldador.schema.example.proto2.Schema2;
import com.github.eldador.schema.example.proto3.Schema3;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Each bean goes through the generated mapper to its proto message, through the wire format, and
 * back, and must come back equal.
 */
class MapperRoundTripTest {

    @Test
    void proto2MapperKeepsEveryField() throws Exception {
        assertEquals(person(Color.GREEN), Proto2Mapper.fromProtoPerson(Schema2.Person.parseFrom(
                Proto2Mapper.toProtoPerson(person(Color.GREEN)).toByteArray())));
        assertEquals(person(Color.$UNKNOWN), Proto2Mapper.fromProtoPerson(Proto2Mapper.toProtoPerson(person(Color.$UNKNOWN))));
        for (Object value : VALUES) {
            var holder = holder(value);
            assertEquals(holder, Proto2Mapper.fromProtoHolder(Schema2.Holder.parseFrom(
                    Proto2Mapper.toProtoHolder(holder).toByteArray())));
        }
        assertArrayEquals(new byte[] {1, 2}, (byte[]) Proto2Mapper.fromProtoHolder(
                Proto2Mapper.toProtoHolder(holder(new byte[] {1, 2}))).getValue());
        assertEquals(addressList(), Proto2Mapper.fromProtoAddressList(Proto2Mapper.toProtoAddressList(addressList())));
        assertEquals(addressMap(), Proto2Mapper.fromProtoAddressMap(Proto2Mapper.toProtoAddressMap(addressMap())));
        assertEquals(square(), Proto2Mapper.fromProtoShapeTypes(Proto2Mapper.toProtoShapeTypes(square())));
        assertEquals(box(), Proto2Mapper.fromProtoBox(Proto2Mapper.toProtoBox(box())));
    }

    @Test
    void proto3MapperKeepsEveryField() throws Exception {
        assertEquals(person(Color.GREEN), Proto3Mapper.fromProtoPerson(Schema3.Person.parseFrom(
                Proto3Mapper.toProtoPerson(person(Color.GREEN)).toByteArray())));
        assertEquals(person(Color.$UNKNOWN), Proto3Mapper.fromProtoPerson(Proto3Mapper.toProtoPerson(person(Color.$UNKNOWN))));
        for (Object value : VALUES) {
            var holder = holder(value);
            assertEquals(holder, Proto3Mapper.fromProtoHolder(Schema3.Holder.parseFrom(
                    Proto3Mapper.toProtoHolder(holder).toByteArray())));
        }
        assertArrayEquals(new byte[] {1, 2}, (byte[]) Proto3Mapper.fromProtoHolder(
                Proto3Mapper.toProtoHolder(holder(new byte[] {1, 2}))).getValue());
        assertEquals(addressList(), Proto3Mapper.fromProtoAddressList(Proto3Mapper.toProtoAddressList(addressList())));
        assertEquals(addressMap(), Proto3Mapper.fromProtoAddressMap(Proto3Mapper.toProtoAddressMap(addressMap())));
        assertEquals(square(), Proto3Mapper.fromProtoShapeTypes(Proto3Mapper.toProtoShapeTypes(square())));
        assertEquals(box(), Proto3Mapper.fromProtoBox(Proto3Mapper.toProtoBox(box())));
    }

    /**
     * The values an Object field can hold, one of each scalar kind.
     */
    private static final List<Object> VALUES = List.of(7, 8L, 1.5d, 2.5f, true, "text");

    private static Person person(Color color) {
        var person = new Person();
        person.setAge(42);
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
        return person;
    }

    private static Holder holder(Object value) {
        var holder = new Holder();
        holder.setTags(List.of("a", "b"));
        holder.setNumbers(Set.of(1, 2, 3));
        holder.setCounters(Map.of("x", 1L, "y", 2L));
        holder.setAddresses(List.of(new Address("A", 1), new Address("B", 2)));
        holder.setAddressByName(Map.of("home", new Address("C", 3)));
        holder.setAddressGroups(List.of(List.of(new Address("D", 4)), List.of(new Address("E", 5), new Address("F", 6))));
        holder.setShapes(List.of(circle(), square()));
        holder.setShape(circle());
        holder.setValue(value);
        holder.setBox(box());
        var dog = new Dog();
        dog.setSpecies("canis");
        dog.setBreed("beagle");
        holder.setDog(dog);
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
