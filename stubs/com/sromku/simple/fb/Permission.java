// Stand-in for Simple Facebook's Permission (see SimpleFacebook): the kind of permission a login asks for.
package com.sromku.simple.fb;

public class Permission {
    public enum Type {
        READ,
        PUBLISH
    }
}
