#!/bin/sh
# Stand-in for a sound card: PulseAudio with a null sink as the default sink and its monitor as
# the default source, so Java Sound's ALSA "default" device plays in real time and the line-in
# hears what is played. Does nothing when PulseAudio already runs.
pactl info >/dev/null 2>&1 && exit 0
pulseaudio --start --exit-idle-time=-1 2>/dev/null || exit 1
pactl load-module module-null-sink sink_name=null >/dev/null
pactl set-default-sink null
pactl set-default-source null.monitor
