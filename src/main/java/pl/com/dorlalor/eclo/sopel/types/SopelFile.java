package pl.com.dorlalor.eclo.sopel.types;

import lombok.Getter;
import lombok.Setter;

/**
 * A named file content. The name is the URI by which an XML signature references it.
 */
public class SopelFile {

    @Getter
    @Setter
    private String name;

    private byte[] content;

    public void setContent(byte[] content) {
        this.content = content;
    }

    public byte[] getBinaryContent() {
        return content;
    }
}
