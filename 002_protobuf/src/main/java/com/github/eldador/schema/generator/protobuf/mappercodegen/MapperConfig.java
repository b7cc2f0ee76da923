/*
 * Holds the mapper class name and package plus the proto package and outer class name; Lombok
 * generates accessors and equality.
 */
package com.github.eldador.schema.generator.protobuf.mappercodegen;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Configuration of the generated mapper class
 */
@Data
@NoArgsConstructor
public class MapperConfig {
    private String classname;
    private String packageName;
    private String protoPackageName;
    private String protoOuterClassname;

    /**
     * Lists only the class name and package.
     */
    @Override
    public String toString() {
        return "MapperConfig(classname=" + this.getClassname() + ", packageName=" + this.getPackageName() + ")";
    }
}
