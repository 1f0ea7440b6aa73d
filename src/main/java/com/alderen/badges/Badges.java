/*
 * Holds one counter object per app section: announcements, class schedules, contacts, events,
 * requirement videos and the student handbook. Each object carries a school count and an
 * organization count. The class has only the implicit no-argument constructor plus getters and
 * setters. A section that was never set stays null, so readers must check it before calling
 * getBySchool or getByOrganization.
 */
package com.alderen.badges;

/**
 * The badge counters of a device, one pair a section of the app.
 */
public class Badges {

    private Announcement announcement;
    private ClassSchedule classSchedule;
    private ContactUs contactUs;
    private Events events;
    private RequirementVideos requirementVideos;
    private StudentHandbook studentHandbook;

    public Announcement getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(Announcement announcement) {
        this.announcement = announcement;
    }

    public ClassSchedule getClassSchedule() {
        return classSchedule;
    }

    public void setClassSchedule(ClassSchedule classSchedule) {
        this.classSchedule = classSchedule;
    }

    public ContactUs getContactUs() {
        return contactUs;
    }

    public void setContactUs(ContactUs contactUs) {
        this.contactUs = contactUs;
    }

    public Events getEvents() {
        return events;
    }

    public void setEvents(Events events) {
        this.events = events;
    }

    public RequirementVideos getRequirementVideos() {
        return requirementVideos;
    }

    public void setRequirementVideos(RequirementVideos requirementVideos) {
        this.requirementVideos = requirementVideos;
    }

    public StudentHandbook getStudentHandbook() {
        return studentHandbook;
    }

    public void setStudentHandbook(StudentHandbook studentHandbook) {
        this.studentHandbook = studentHandbook;
    }
}
