{
 "id": "AL062030",
 "name": "Pavel",
 "fullName": "Tropical Storm Pavel",
 "region": "Atlantic",
 "beginString": "2030-08-02T00:00:00Z",
 "endString": "2030-08-02T06:00:00Z",
 "seq": 6,
 "year": 2030,
 "maxSust": 45,
 "maxGust": 64,
 "minPress": 1003,
 "maxSpeed": 7,
 "maxHWidth": 0,
 "maxTWidth": 80,
 "scale": 1.1,
 "minLat": 24.5,
 "maxLat": 27.1,
 "minLng": -86.0,
 "maxLng": -85.0,
 "advisories": [
  {
   "id": "AL062030-001",
   "name": "Tropical Depression Six",
   "stormID": "AL062030",
   "seq": 1,
   "lat": 24.5,
   "lng": -86.0,
   "dateString": "2030-08-02T00:00:00Z",
   "sust": 35,
   "gust": 53,
   "motion": "N",
   "dir": 0,
   "speed": 6,
   "press": 1006,
   "hWidth": 0,
   "tWidth": 0,
   "cones": [],
   "tracks": [],
   "warnings": []
  },
  {
   "id": "AL062030-002",
   "name": "Tropical Storm Pavel",
   "stormID": "AL062030",
   "seq": 2,
   "lat": 25.1,
   "lng": -85.8,
   "dateString": "2030-08-02T06:00:00Z",
   "sust": 45,
   "gust": 64,
   "motion": "N",
   "dir": 5,
   "speed": 7,
   "press": 1003,
   "hWidth": 0,
   "tWidth": 80,
   "cones": [
    {
     "advisoryID": "AL062030-002",
     "seq": 0,
     "lat": 25.19,
     "lng": -86.08
    },
    {
     "advisoryID": "AL062030-002",
     "seq": 1,
     "lat": 26.3,
     "lng": -86.24
    },
    {
     "advisoryID": "AL062030-002",
     "seq": 2,
     "lat": 27.64,
     "lng": -86.18
    },
    {
     "advisoryID": "AL062030-002",
     "seq": 3,
     "lat": 26.56,
     "lng": -83.82
    },
    {
     "advisoryID": "AL062030-002",
     "seq": 4,
     "lat": 25.7,
     "lng": -84.76
    },
    {
     "advisoryID": "AL062030-002",
     "seq": 5,
     "lat": 25.01,
     "lng": -85.52
    }
   ],
   "tracks": [
    {
     "id": "AL062030-002-T1",
     "advisoryID": "AL062030-002",
     "seq": 1,
     "lat": 26.0,
     "lng": -85.5,
     "dateString": "2030-08-02T18:00:00Z",
     "sust": 50,
     "gust": 70,
     "motion": "WNW",
     "dir": 290,
     "speed": 12,
     "press": 1000,
     "hWidth": 0,
     "tWidth": 90
    },
    {
     "id": "AL062030-002-T2",
     "advisoryID": "AL062030-002",
     "seq": 2,
     "lat": 27.1,
     "lng": -85.0,
     "dateString": "2030-08-03T06:00:00Z",
     "sust": 55,
     "gust": 75,
     "motion": "WNW",
     "dir": 290,
     "speed": 12,
     "press": 998,
     "hWidth": 0,
     "tWidth": 100
    }
   ],
   "warnings": [
    {
     "advisoryID": "AL062030-002",
     "type": "tropical-storm-watch",
     "group": 1,
     "seq": 0,
     "lat": 29.6,
     "lng": -85.2
    },
    {
     "advisoryID": "AL062030-002",
     "type": "tropical-storm-watch",
     "group": 1,
     "seq": 1,
     "lat": 29.9,
     "lng": -84.4
    },
    {
     "advisoryID": "AL062030-002",
     "type": "tropical-storm-watch",
     "group": 1,
     "seq": 2,
     "lat": 29.7,
     "lng": -83.6
    }
   ]
  }
 ]
}
