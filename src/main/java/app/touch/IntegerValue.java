package app.touch;

/**
 * Specialises SectionItem to Integer and adds only two constructors that pass their arguments
 * straight through.
 */
public class IntegerValue extends SectionItem<Integer>{

        public IntegerValue(boolean section, String name) {
            super(section, name);
        }

        public IntegerValue(Integer value) {
            super(value);
        }
    }
