package cn.soldalix.groups.logic.transport.data;

public class SportMeasure {

    public static class MeasureInfo {
        private Long id;

        public void setId(Long id) {
            this.id = id;
        }
    }

    public static class MeasureMember {

    }
}
