package app.touch;

import com.chad.library.adapter.base.entity.SectionEntity;

/**
 * Specialises SectionEntity to Integer and adds only two constructors that pass their arguments
 * straight through.
 */
public class IntegerValue extends SectionEntity<Integer>{

        public IntegerValue(boolean section, String name) {
            super(section, name);
        }

        public IntegerValue(Integer value) {
            super(value);
        }
    }
