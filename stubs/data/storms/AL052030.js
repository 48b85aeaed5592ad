{
 "id": "AL052030",
 "name": "Orla",
 "fullName": "Hurricane Orla",
 "region": "Atlantic",
 "beginString": "2030-08-01T00:00:00Z",
 "endString": "2030-08-01T18:00:00Z",
 "seq": 5,
 "year": 2030,
 "maxSust": 105,
 "maxGust": 130,
 "minPress": 972,
 "maxSpeed": 14,
 "maxHWidth": 30,
 "maxTWidth": 150,
 "scale": 12.4,
 "minLat": 23.0,
 "maxLat": 27.5,
 "minLng": -82.3,
 "maxLng": -72.0,
 "landfalls": [
  {
   "id": "AL052030",
   "stormName": "Orla",
   "stormID": "AL052030",
   "seq": 1,
   "dateString": "2030-08-03T00:00:00Z",
   "lat": 26.4,
   "lng": -80.1,
   "hWidth": 25,
   "tWidth": 140,
   "sust": 100,
   "press": 978,
   "year": 2030
  }
 ],
 "advisories": [
  {
   "id": "AL052030-001",
   "name": "Tropical Storm Orla",
   "stormID": "AL052030",
   "seq": 1,
   "lat": 23.0,
   "lng": -72.0,
   "dateString": "2030-08-01T00:00:00Z",
   "sust": 45,
   "gust": 64,
   "motion": "WNW",
   "dir": 290,
   "speed": 12,
   "press": 1002,
   "hWidth": 0,
   "tWidth": 90,
   "cones": [],
   "tracks": [],
   "warnings": []
  },
  {
   "id": "AL052030-002",
   "name": "Tropical Storm Orla",
   "stormID": "AL052030",
   "seq": 2,
   "lat": 23.6,
   "lng": -73.4,
   "dateString": "2030-08-01T06:00:00Z",
   "sust": 65,
   "gust": 86,
   "motion": "WNW",
   "dir": 290,
   "speed": 13,
   "press": 994,
   "hWidth": 0,
   "tWidth": 110,
   "cones": [],
   "tracks": [],
   "warnings": []
  },
  {
   "id": "AL052030-003",
   "name": "Hurricane Orla",
   "stormID": "AL052030",
   "seq": 3,
   "lat": 24.2,
   "lng": -74.8,
   "dateString": "2030-08-01T12:00:00Z",
   "sust": 85,
   "gust": 108,
   "motion": "WNW",
   "dir": 292,
   "speed": 13,
   "press": 985,
   "hWidth": 20,
   "tWidth": 130,
   "cones": [],
   "tracks": [],
   "warnings": []
  },
  {
   "id": "AL052030-004",
   "name": "Hurricane Orla",
   "stormID": "AL052030",
   "seq": 4,
   "lat": 24.8,
   "lng": -76.2,
   "dateString": "2030-08-01T18:00:00Z",
   "sust": 105,
   "gust": 130,
   "motion": "WNW",
   "dir": 292,
   "speed": 14,
   "press": 972,
   "hWidth": 30,
   "tWidth": 150,
   "cones": [
    {
     "advisoryID": "AL052030-004",
     "seq": 0,
     "lat": 24.52,
     "lng": -76.31
    },
    {
     "advisoryID": "AL052030-004",
     "seq": 1,
     "lat": 24.85,
     "lng": -78.16
    },
    {
     "advisoryID": "AL052030-004",
     "seq": 2,
     "lat": 25.08,
     "lng": -79.81
    },
    {
     "advisoryID": "AL052030-004",
     "seq": 3,
     "lat": 25.35,
     "lng": -81.55
    },
    {
     "advisoryID": "AL052030-004",
     "seq": 4,
     "lat": 25.85,
     "lng": -83.24
    },
    {
     "advisoryID": "AL052030-004",
     "seq": 5,
     "lat": 29.15,
     "lng": -81.36
    },
    {
     "advisoryID": "AL052030-004",
     "seq": 6,
     "lat": 28.05,
     "lng": -80.25
    },
    {
     "advisoryID": "AL052030-004",
     "seq": 7,
     "lat": 27.12,
     "lng": -78.99
    },
    {
     "advisoryID": "AL052030-004",
     "seq": 8,
     "lat": 26.15,
     "lng": -77.64
    },
    {
     "advisoryID": "AL052030-004",
     "seq": 9,
     "lat": 25.08,
     "lng": -76.09
    }
   ],
   "tracks": [
    {
     "id": "AL052030-004-T1",
     "advisoryID": "AL052030-004",
     "seq": 1,
     "lat": 25.5,
     "lng": -77.9,
     "dateString": "2030-08-02T06:00:00Z",
     "sust": 115,
     "gust": 141,
     "motion": "WNW",
     "dir": 290,
     "speed": 12,
     "press": 965,
     "hWidth": 35,
     "tWidth": 160
    },
    {
     "id": "AL052030-004-T2",
     "advisoryID": "AL052030-004",
     "seq": 2,
     "lat": 26.1,
     "lng": -79.4,
     "dateString": "2030-08-02T18:00:00Z",
     "sust": 120,
     "gust": 147,
     "motion": "WNW",
     "dir": 290,
     "speed": 12,
     "press": 960,
     "hWidth": 40,
     "tWidth": 170
    },
    {
     "id": "AL052030-004-T3",
     "advisoryID": "AL052030-004",
     "seq": 3,
     "lat": 26.7,
     "lng": -80.9,
     "dateString": "2030-08-03T06:00:00Z",
     "sust": 90,
     "gust": 114,
     "motion": "WNW",
     "dir": 290,
     "speed": 12,
     "press": 978,
     "hWidth": 25,
     "tWidth": 150
    },
    {
     "id": "AL052030-004-T4",
     "advisoryID": "AL052030-004",
     "seq": 4,
     "lat": 27.5,
     "lng": -82.3,
     "dateString": "2030-08-03T18:00:00Z",
     "sust": 70,
     "gust": 92,
     "motion": "WNW",
     "dir": 290,
     "speed": 12,
     "press": 990,
     "hWidth": 10,
     "tWidth": 130
    }
   ],
   "warnings": [
    {
     "advisoryID": "AL052030-004",
     "type": "hurricane-warning",
     "group": 1,
     "seq": 0,
     "lat": 25.1,
     "lng": -80.4
    },
    {
     "advisoryID": "AL052030-004",
     "type": "hurricane-warning",
     "group": 1,
     "seq": 1,
     "lat": 25.8,
     "lng": -80.2
    },
    {
     "advisoryID": "AL052030-004",
     "type": "hurricane-warning",
     "group": 1,
     "seq": 2,
     "lat": 26.6,
     "lng": -80.0
    },
    {
     "advisoryID": "AL052030-004",
     "type": "tropical-storm-warning",
     "group": 2,
     "seq": 0,
     "lat": 26.6,
     "lng": -80.0
    },
    {
     "advisoryID": "AL052030-004",
     "type": "tropical-storm-warning",
     "group": 2,
     "seq": 1,
     "lat": 27.4,
     "lng": -80.3
    },
    {
     "advisoryID": "AL052030-004",
     "type": "tropical-storm-warning",
     "group": 2,
     "seq": 2,
     "lat": 28.2,
     "lng": -80.6
    }
   ]
  }
 ]
}
