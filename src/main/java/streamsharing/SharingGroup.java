package streamsharing;

/** A group of use cases sharing one stream; a child's change is applied through updateChild. */
public interface SharingGroup {
    void updateChild(SharedChild child);
}
