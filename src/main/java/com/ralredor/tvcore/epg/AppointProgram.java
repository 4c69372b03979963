package com.ralredor.tvcore.epg;

/**
 * A row of appoint_program_content: an appointed programme and its channel.
 */
public class AppointProgram {
    private String channelId;
    private String channelName;
    private ProgramContent programContent;

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public ProgramContent getProgramContent() {
        return programContent;
    }

    public void setProgramContent(ProgramContent programContent) {
        this.programContent = programContent;
    }
}
